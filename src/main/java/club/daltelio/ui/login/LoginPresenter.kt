/*
 * Tells which login and sign-up options the device's country allows; each observer maps that
 * country from the shared list to one flag. The list comes from CountryCache when it is loaded,
 * otherwise from a config request. refreshState separately loads the email and password patterns.
 */
package club.daltelio.ui.login

import club.daltelio.baselibrary.ext.lifecycle as bindLifecycleIfProvider
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.rx.loadingView as withLoadingView
import club.daltelio.ui.login.model.Country
import io.reactivex.Observable

class LoginPresenter(view: LoginContract.LoginView) : BasePresenter<LoginContract.LoginView>(view), LoginContract.LoginPresenter {
    override fun observeLoginPage(): Observable<Boolean> {
        return getCountryConfig().map(EmailLoginPredicate)
    }

    override fun observeSignUpPage(): Observable<Boolean> {
        return getCountryConfig().map(EmailSignupPredicate)
    }

    override fun observeIndexPage(): Observable<Boolean> {
        return getCountryConfig().map(PhoneSignupPredicate)
    }

    /**
     * Whether a captcha is needed is read from the country's phoneLogin flag.
     */
    override fun observeCaptchaRequired(): Observable<Boolean> {
        return getCountryConfig().map(PhoneLoginPredicate)
    }

    override fun refreshState() {
        // The keys are sent as one comma-joined value, "emailRegx,pwdRegx".
        RetrofitManager.getService(LoginApi::class.java)
                .getConfig(arrayOf("emailRegx", "pwdRegx").joinToString(","))
                .bindLifecycleIfProvider(view)
                .subscribe(ConfigCallback())
    }

    private fun getCountryConfig(): Observable<Country> {
        // Each observer builds its own chain, so until the cache is filled, every call makes its
        // own request.
        val countryObservable = if (CountryCache.countryList != null) {
            Observable.just(CountryCache.countryList)
        } else {
            RetrofitManager.getService(LoginApi::class.java)
                    .getConfig("allCountriesInfo")
                    .bindLifecycleIfProvider(view)
                    .withLoadingView(view)
                    .onErrorReturn {
                        refreshState()
                        BaseResponse()
                    }.map(ConfigCountriesExtractor)
        }
        // CountryFinder runs on both paths, so a country with no match errors every observer.
        return countryObservable.map(CountryFinder)
    }
}
