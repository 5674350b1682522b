package lib.feature.core.model

/** One cell of StylePickerActivity: the style's id, its icon and whether it is the chosen one. */
class StyleItem(val id: Int, val icon: Int, var isChecked: Boolean)
