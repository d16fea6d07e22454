/*
 * Requests related products of type "1" and routes the answer into a RelatedProductsView.
 * loadProducts builds the request map from the view and binds the call to the view's fragment
 * lifecycle. On each response it first calls onPageLoaded, then clears photos, sets products or
 * shows the net_error string depending on the code. Network failures show the same message.
 */
package club.daltelio.ui.sns.publish.dataservice

import android.annotation.SuppressLint

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.view.RxDialogFragment as RxFragment
import club.daltelio.ui.sns.publish.models.ProductResponse
import club.daltelio.ui.sns.publish.view.RelatedProductsView

import io.reactivex.functions.Consumer

class ProductTypeOneLoader(private val mIPublishRelatedProductView: RelatedProductsView) : RelatedProductLoader() {

    /**
     * The Disposable from subscribe is dropped; the lifecycle binding below is what ends the
     * request.
     */
    @SuppressLint("CheckResult")
    override fun loadProducts() {
        val map = HashMap<String, Any>()
        map["type"] = "1"

        // Both paging values are read from the view at call time, so its counts must be current
        // before loadProducts runs.
        map["pageSize"] = mIPublishRelatedProductView.getPhotoCount()
        map["pageNo"] = mIPublishRelatedProductView.getMaxCount()

        val observable = RetrofitManager.getDefaultRetrofit().create(
            IPublishDataService::class.java
        ).getRelateProductList(map)
        // The view must be an RxDialogFragment, or this cast throws ClassCastException before any
        // request starts.
        observable.compose((mIPublishRelatedProductView as RxFragment).bindToLifecycle<BaseResponse<ProductResponse>>())
            .subscribe(Consumer<BaseResponse<ProductResponse>> { response ->
                mIPublishRelatedProductView.onPageLoaded()
                when {
                    response.code == 23103 -> mIPublishRelatedProductView.clearPhotos()
                    response.code == 200 -> {
                        val productListInfo: ProductResponse? = response.body;
                        if (response.body != null) {
                            mIPublishRelatedProductView.setProducts(productListInfo!!.productList)
                        } else {
                            val message:String = FFApplication.instance.resources.getString(R.string.net_error)
                            mIPublishRelatedProductView.showMessage(message)
                        }
                    }
                    else -> {
                        val message:String = FFApplication.instance.resources.getString(R.string.net_error)
                        mIPublishRelatedProductView.showMessage(message)
                    }
                }
            }, Consumer<Throwable> {
                val message:String = FFApplication.instance.resources.getString(R.string.net_error)
                mIPublishRelatedProductView.showMessage(message)
            })
    }
}
