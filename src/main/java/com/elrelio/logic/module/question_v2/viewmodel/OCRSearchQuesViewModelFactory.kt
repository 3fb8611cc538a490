/*
 * Builds OCRSearchResultViewModel with the screen's OCRSearchQuesPresenter, which the view model
 * uses for every request.
 */
package com.elrelio.logic.module.question_v2.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.elrelio.logic.module.question_v2.constracts.OCRSearchQuesPresenter

class OCRSearchQuesViewModelFactory(private val presenter: OCRSearchQuesPresenter) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = OCRSearchResultViewModel(presenter) as T
}
