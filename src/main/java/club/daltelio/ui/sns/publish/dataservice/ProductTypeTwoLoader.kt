/*
 * Requests related products of type "2" and hands the result to a RelatedProductsView. The paging
 * values are read from the view at call time, and the subscription is tied to the view's fragment
 * lifecycle.
 */
package club.daltelio.ui.sns.publish.dataservice

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.view.RxDialogFragment as RxFragment
import club.daltelio.ui.sns.publish.models.ProductResponse
import club.daltelio.ui.sns.publish.view.RelatedProductsView

import io.reactivex.functions.Consumer

class ProductTypeTwoLoader(private val mIPublishRelatedProductView: RelatedProductsView) : RelatedProductLoader() {
    override fun loadProducts() {
        val map = HashMap<String, Any>()
        map["type"] = "2"
        map["pageSize"] = mIPublishRelatedProductView.getPhotoCount()
        map["pageNo"] = mIPublishRelatedProductView.getMaxCount()

        val observable = RetrofitManager.getDefaultRetrofit().create(
            IPublishDataService::class.java
        ).getRelateProductList(map)

        // The view must be an RxDialogFragment for this cast to succeed.
        observable.compose((mIPublishRelatedProductView as RxFragment).bindToLifecycle<BaseResponse<ProductResponse>>())
            .subscribe(Consumer<BaseResponse<ProductResponse>> { response ->
                mIPublishRelatedProductView.onPageLoaded()
                // Each delivered response calls onPageLoaded first. Then 23103 clears photos, 200
                // with a body sets productList, and everything else, including 200 with a null
                // body, shows net_error.
                if (response.code == 23103) {
                    mIPublishRelatedProductView.clearPhotos()
                } else if (response.code == 200 && response.body != null) {
                    mIPublishRelatedProductView.setProducts(response.body!!.productList)
                } else {
                    val message =
                        FFApplication.instance.resources.getString(R.string.net_error)
                    mIPublishRelatedProductView.showMessage(message)
                }
            }, Consumer<Throwable> {
                val message =
                    FFApplication.instance.resources.getString(R.string.net_error)
                mIPublishRelatedProductView.showMessage(message)
            })
    }


}
