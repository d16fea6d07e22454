/*
 * Declares the MVP pieces of the category screens. A presenter loads subcategories for a category
 * id, and a view shows the resulting CategoryData or an error message.
 */
package club.daltelio.ui.categories;

import club.daltelio.baselibrary.presenter.Presenter;
import club.daltelio.baselibrary.view.FragmentMvpView;
import club.daltelio.ui.categories.model.FirstCategory;
import club.daltelio.ui.home.model.CategoryData;

import java.util.List;

public interface CategoriesContract {

  interface SubCategoryPresenter extends Presenter<CategoryView> {

    void loadSubCategories(Long categoryId);

  }

  interface CategoryView extends FragmentMvpView<SubCategoryPresenter> {

    void showCategoryData(CategoryData data);

    void showError(String msg);

  }

  interface CategoryLoadView extends SubCategoryPresenter {
    void showEmpty();
  }

  /**
   * Extending CategoryView, it also shows category data and errors alongside the first-level list.
   */
  interface FirstCategoryView extends CategoryView {
    void showFirstCategories(List<FirstCategory> firstCategories);
  }
}
