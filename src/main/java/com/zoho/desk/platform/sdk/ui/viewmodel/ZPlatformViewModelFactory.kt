/*
 * Supplies view model instances for the platform UI, keeping at most one ScreenViewModel and one
 * other view model per factory and returning the cached instance on later calls. Requests matching
 * ScreenViewModel use their own slot. Every other request shares baseViewModel, which is created
 * from the first matching branch.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class ZPlatformViewModelFactory : ViewModelProvider.Factory {
    private var baseViewModel: PlatformViewModel? = null
    private var commonViewModel: ScreenViewModel? = null

    // Instances are cached: the first requested non-screen class decides the base view model for this factory.
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom is true when modelClass is ScreenViewModel or one of its
            // supertypes, and this branch is tested before any other.
            modelClass.isAssignableFrom(ScreenViewModel::class.java) -> {
                if (commonViewModel == null) commonViewModel = ScreenViewModel()
                commonViewModel as T
            }

            else -> {
                if (baseViewModel == null) {
                    // When modelClass matches several branches, the order decides the type, with
                    // DetailViewModel tried first. While nothing is cached yet, a class that
                    // matches none throws and the cache stays empty.
                    baseViewModel = when {
                        modelClass.isAssignableFrom(DetailViewModel::class.java) -> DetailViewModel()
                        modelClass.isAssignableFrom(ListViewModel::class.java) -> ListViewModel()
                        modelClass.isAssignableFrom(EditListViewModel::class.java) -> EditListViewModel()
                        modelClass.isAssignableFrom(BottomSheetViewModel::class.java) -> BottomSheetViewModel()
                        else -> throw IllegalArgumentException("Unknown ViewModel class")
                    }
                }
                baseViewModel as T
            }
        }
    }
}
