/*
 * Copies launch extras from a bundle into a SelectCityActivity's fields, one key at a time. Each
 * key that is present is cast through Router.cast to the field's type. A failed cast is printed
 * and skipped, so that field keeps its default while the other keys still bind. A null bundle
 * changes nothing.
 */
package club.daltelio.ui.selectcity

import android.os.Bundle
import club.daltelio.baselibrary.route.Router
import club.daltelio.router.ExtraBinder

/**
 * Bound to T so that it can set these fields on SelectCityActivity or any subclass of it.
 */
class `SelectCityActivity$$Router`<T : SelectCityActivity> : ExtraBinder<T> {
    override fun bind(t: T, bundle: Bundle?) {
        bundle?.let {
            if (it.containsKey("router_page_name")) {
                try {
                    t.pageName = Router.cast(it.get("router_page_name"))
                } catch (e : Exception) {
                    e.printStackTrace()
                }
            }
            if (it.containsKey("country_id")) {
                try {
                    t.countryId = Router.cast(it.get("country_id"))
                } catch (e : Exception) {
                    e.printStackTrace()
                }
            }
            if (it.containsKey("state_id")) {
                try {
                    t.stateId = Router.cast(it.get("state_id"))
                } catch (e : Exception) {
                    e.printStackTrace()
                }
            }
            if (it.containsKey("state_name")) {
                try {
                    t.stateName = Router.cast(it.get("state_name"))
                } catch (e : Exception) {
                    e.printStackTrace()
                }
            }
            if (it.containsKey("city_name")) {
                try {
                    t.cityName = Router.cast(it.get("city_name"))
                } catch (e : Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
