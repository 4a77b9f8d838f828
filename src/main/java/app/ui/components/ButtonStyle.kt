package app.ui.components

/** The four looks of [PrinoTecButton]. */
enum class ButtonStyle {
    Primary,
    Outline,
    Ghost,
    Destructive
}
