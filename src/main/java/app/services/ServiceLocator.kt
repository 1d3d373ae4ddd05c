/*
 * Gives Java and Kotlin callers static entry points to lazily built stores and use cases,
 * obtaining the Application from an init provider on first use. The settings store backs the
 * repository, cache and repository holder, and the brand repository backs every use case, so each
 * is built once and shared. Sync and flush run as coroutines on the app scope and then call an
 * optional callback, while the remaining calls return the data of a synchronous execute().
 */
package app.services

import android.app.Application
import app.common.ContractHolder
import app.intent.IntentFilterData
import app.repository.CacheStore
import app.repository.RepositoryHolder
import app.repository.RepositoryImpl
import app.scope.AppScope
import app.settings.SettingsStore
import app.usecase.ClearFormUseCase
import app.usecase.EventMonitor
import app.usecase.GetCurrentFormMessageUseCase
import app.usecase.GetFormUseCase
import app.usecase.SyncFormUseCase
import app.usecase.TransportClient
import brand.BrandRepository
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import status.AppStatus
import ui.insets.andTrue
import ui.insets.orFalse

object ServiceLocator {
    /**
     * Kotlin's default lazy is synchronized, so each value is built once even under concurrent
     * first access; if the provider returns null, the !! throws on that first access, and nothing
     * that depends on the Application can be built.
     */
    private val applicationLazy: Lazy<Application> = lazy { MobilistenInitProvider.getApplication()!! }
    private val brandRepositoryLazy: Lazy<BrandRepository> = lazy { BrandRepository.getInstance(application) }
    private val settingsLazy: Lazy<SettingsStore> = lazy { SettingsStore.getInstance(application) }
    private val repositoryLazy: Lazy<RepositoryImpl> = lazy { RepositoryImpl(settings) }
    private val cacheLazy: Lazy<CacheStore> = lazy { CacheStore(settings) }
    private val repositoryHolderLazy: Lazy<RepositoryHolder> = lazy { RepositoryHolder(settings) }
    private val syncFormUseCaseLazy: Lazy<SyncFormUseCase> = lazy { SyncFormUseCase(brandRepository) }
    private val clearFormUseCaseLazy: Lazy<ClearFormUseCase> = lazy { ClearFormUseCase(brandRepository) }
    private val getFormUseCaseLazy: Lazy<GetFormUseCase> = lazy { GetFormUseCase(brandRepository) }
    private val currentFormMessageUseCaseLazy: Lazy<GetCurrentFormMessageUseCase> = lazy {
        GetCurrentFormMessageUseCase(brandRepository)
    }
    private val monitorLazy: Lazy<EventMonitor> = lazy { EventMonitor(brandRepository) }
    private val transportLazy: Lazy<TransportClient> = lazy { TransportClient(brandRepository) }

    private val application: Application
        get() = applicationLazy.value

    private val brandRepository: BrandRepository
        get() = brandRepositoryLazy.value

    private val settings: SettingsStore
        get() = settingsLazy.value

    private val repository: RepositoryImpl
        get() = repositoryLazy.value

    private val repositoryHolder: RepositoryHolder
        get() = repositoryHolderLazy.value

    private val cache: CacheStore
        get() = cacheLazy.value

    private val syncFormUseCase: SyncFormUseCase
        get() = syncFormUseCaseLazy.value

    private val clearFormUseCase: ClearFormUseCase
        get() = clearFormUseCaseLazy.value

    private val getFormUseCase: GetFormUseCase
        get() = getFormUseCaseLazy.value

    private val currentFormMessageUseCase: GetCurrentFormMessageUseCase
        get() = currentFormMessageUseCaseLazy.value

    private val monitor: EventMonitor
        get() = monitorLazy.value

    private val transport: TransportClient
        get() = transportLazy.value

    /**
     * Looked up again on every launch rather than cached in a lazy.
     */
    private val scope: CoroutineScope
        get() = AppScope.getScope()

    @JvmStatic
    fun syncSession(
        force: Boolean,
        appStatus: AppStatus,
        onComplete: (() -> Unit)?
    ) {
        // Returns at once; the sync and then the callback run later in a coroutine on the app
        // scope.
        scope.launch {
            // The callback runs once the sync has finished, whatever its result
            syncFormUseCase.execute(force, null, appStatus)
            onComplete?.invoke()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun flush(onComplete: (() -> Unit)? = null) {
        // The callback runs only after clearFormUseCase.execute() has returned inside the
        // coroutine.
        scope.launch {
            clearFormUseCase.execute()
            onComplete?.invoke()
        }
    }

    /**
     * Calls repositoryHolder.execute() on every read, so the value is never cached here.
     */
    @JvmStatic
    val channel: Channel
        get() = repositoryHolder.execute().data

    @JvmStatic
    fun getToken(forceRetrieve: Boolean): String? {
        // Reads the token field of the same cached data that getFilter returns.
        return cache.execute().data.token
    }

    @JvmStatic
    fun getMessage(): Form.Message? {
        return currentFormMessageUseCase.execute().data
    }

    @JvmStatic
    fun getForm(appStatus: AppStatus): Form? {
        return getFormUseCase.execute(appStatus).data
    }

    @JvmStatic
    fun checkPermission(
        appStatus: AppStatus,
        action: String?,
        message: String?,
        closeChatWindow: Boolean
    ): Boolean {
        // The use case's data is reduced by orFalse to the plain Boolean this method returns.
        return transport
            .execute(
                appStatus,
                action,
                message,
                closeChatWindow
            )
            .data
            .orFalse()
    }

    @JvmStatic
    fun isEnabled(appStatus: AppStatus): Boolean {
        // The monitor's data is reduced by andTrue to the plain Boolean this method returns.
        return monitor.execute(appStatus).data.andTrue()
    }

    @JvmStatic
    fun handleIntent(contractHolder: ContractHolder) {
        // The contract holder's token is wrapped in an IntentFilterData before it reaches the
        // repository.
        repository.execute(contractHolder.buildFilter())
    }

    @JvmStatic
    fun getFilter(): IntentFilterData {
        return cache.execute().data
    }

    /**
     * Copies only the holder's token into a new filter.
     */
    private fun ContractHolder.buildFilter(): IntentFilterData {
        return IntentFilterData(token)
    }
}
