/*
 * Declares Koin dependency definitions: three view models whose constructor arguments are resolved
 * from the container through get(), plus one shared AuthRepository, all collected into a single
 * module list.
 */
package app.glide.options

import app.data.core.repository.AuthRepository
import com.calrolix.ulpkdb.login.LoginViewModel
import com.app.viewmodel.FeedbackViewModel
import com.app.viewmodel.MainUpdateViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

@JvmField
val viewModelModule = module {
    viewModel {
        FeedbackViewModel(
            get(),
        )
    }
    viewModel {
        MainUpdateViewModel(
            get(),
        )
    }
    viewModel {
        LoginViewModel(
            get(),
        )
    }
}

@JvmField
val singletonModule = module {
    // single creates AuthRepository on first request and reuses that instance afterwards.
    single { AuthRepository() }
}

val modules = listOf(viewModelModule, singletonModule)
