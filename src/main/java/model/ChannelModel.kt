/*
 * Read-only record naming one channel of a device, alongside that device's channel count.
 */
package model

data class ChannelModel(
    val deviceId: String,
    val numberOfChanel: Int,
    val chanelNumber: Int,
    val chanelName: String
)
