/*
 * Requests related products of type "3" for a RelatedProductsView, taking pageSize and pageNo from
 * the view's getPhotoCount and getMaxCount at call time. The call is bound to the view's fragment
 * lifecycle. Every delivered response first triggers onPageLoaded; after that, code 23103 clears
 * photos and code 200 with a body sets the product list.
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

class ProductTypeThreeLoader(private val mIPublishRelatedProductView: RelatedProductsView) : RelatedProductLoader() {
    override fun loadProducts() {
        val map = HashMap<String, Any>()
        map["type"] = "3"
        map["pageSize"] = mIPublishRelatedProductView.getPhotoCount()
        map["pageNo"] = mIPublishRelatedProductView.getMaxCount()

        val observable = RetrofitManager.getDefaultRetrofit().create(
            IPublishDataService::class.java
        ).getRelateProductList(map)

        // Casting requires the view to be an RxDialogFragment; otherwise this throws
        // ClassCastException and no request is made.
        observable.compose((mIPublishRelatedProductView as RxFragment).bindToLifecycle<BaseResponse<ProductResponse>>())
            .subscribe(Consumer<BaseResponse<ProductResponse>> { response ->
                mIPublishRelatedProductView.onPageLoaded()
                // Worked cases: code 200 with a null body, and any code other than 200 or 23103,
                // both show the net_error string.
                when {
                    response.code == 23103 -> mIPublishRelatedProductView.clearPhotos()
                    response.code == 200 -> {
                        val productListInfo = response.body
                        if (response.body != null) {
                            mIPublishRelatedProductView.setProducts(productListInfo!!.productList)
                        } else {
                            val message =
                                FFApplication.instance.resources.getString(R.string.net_error)
                            mIPublishRelatedProductView.showMessage(message)
                        }
                    }
                    else -> {
                        val message =
                            FFApplication.instance.resources.getString(R.string.net_error)
                        mIPublishRelatedProductView.showMessage(message)
                    }
                }
            }, Consumer<Throwable> {
                val message =
                    FFApplication.instance.resources.getString(R.string.net_error)
                mIPublishRelatedProductView.showMessage(message)
            })
    }
}
