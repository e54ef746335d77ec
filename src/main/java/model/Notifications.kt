package model

/**
 * Title and message may be null, so displays must handle missing text.
 */
data class Notifications(var id:Int,var title:String?,var message:String?) {
}
