package app.glide.options

import app.core.data.storage.Storage
import app.data.repository.DataManager
import app.data.repository.Repository
import app.data.repository.source.DataSource
import com.auth.ui.login.LoginViewModel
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
    // Each single is created once, on first request, and shared; its get() is resolved by type at
    // that moment.
    single { DataSource() }
    single { Repository(get()) }
    single { DataManager(get()) }
    single { Storage(get()) }
}

/**
 * Loading both together lets each get() find its type in either module.
 */
val modules = listOf(viewModelModule, singletonModule)
