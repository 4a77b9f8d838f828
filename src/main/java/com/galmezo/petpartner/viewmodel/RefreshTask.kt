/*
 * Refreshes animals by delegating straight to the view model's refreshAnimals.
 */
package com.galmezo.petpartner.viewmodel

private class RefreshTask(private val viewModel: PrinoTecViewModel) {
    suspend fun run() {
        viewModel.refreshAnimals()
    }
}
