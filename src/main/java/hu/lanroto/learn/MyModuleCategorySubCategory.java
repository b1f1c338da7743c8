/*
 * Stores a list of module, category, category name and subcategory entries in four parallel
 * vectors that add and removeAt keep aligned by index. Index accessors return null past the end.
 * getTitle builds display text such as "Module / Category / Sub", with a " +N" suffix counting the
 * extra entries.
 */
package hu.lanroto.learn;

import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MyModuleCategorySubCategory {

  /**
   * Element i of these four vectors describes one entry, and only add and removeAt change their
   * sizes.
   */
  public MyVector moduleCodeV= new MyVector();
  public MyVector categoryCodeV= new MyVector();
  public MyVector categoryNameV= new MyVector();
  public MyVector subCategoryCodeV= new MyVector();

  public MyModuleCategorySubCategory(){
  }
  public MyModuleCategorySubCategory(String module_code, String category_code, String category_name,
                              String sub_category_code){
    add(module_code, category_code, category_name, sub_category_code);
  }
  public void add(String module_code, String category_code, String category_name,
                  String sub_category_code){
    moduleCodeV.add(module_code);
    categoryCodeV.add(category_code);
    categoryNameV.add(category_name);
    subCategoryCodeV.add(sub_category_code);
  }
  public void removeAt(int idx){
    moduleCodeV.removeAt(idx);
    categoryCodeV.removeAt(idx);
    categoryNameV.removeAt(idx);
    subCategoryCodeV.removeAt(idx);
  }
  public String firstModuleCode(){
    return moduleCode(0);
  }
  public String firstCategoryCode(){
    return categoryCode(0);
  }
  public String firstCategoryName(){
    return categoryName(0);
  }
  public String firstSubCategoryCode(){
    return subCategoryCode(0);
  }
  public String moduleCode(int idx){
    return moduleCodeV.size() > idx ? (String)moduleCodeV.get(idx) : null;
  }
  public String categoryCode(int idx){
    return categoryCodeV.size() > idx ? (String)categoryCodeV.get(idx) : null;
  }
  public String categoryName(int idx){
    // An empty stored name is looked up through MyLearnUtil on every call, and the result is not
    // cached. If the lookup throws, the error is reported and the empty stored value is returned
    // instead.
    if(categoryNameV.size() > idx) {
      String category_name= (String)categoryNameV.get(idx);
      if(MyUtil.isEmpty(category_name)) {
        try {
          category_name= MyLearnUtil.getCategoryName(moduleCode(idx), categoryCode(idx));
        } catch(Throwable e){
          MyUtil.msgError(e);
        }
      }
      return category_name;
    }
    return null;
  }
  public String subCategoryCode(int idx){
    return subCategoryCodeV.size() > idx ? (String)subCategoryCodeV.get(idx) : null;
  }

  public String getTitle() throws Throwable {
    String TITLE= getTitle(0);
    // With three entries, the suffix is " +2" after the first entry's title.
    TITLE+= moduleCodeV.size() > 1 ? (" +" + (moduleCodeV.size() - 1)) : "";
    return TITLE;
  }

  public String getTitle(int idx) throws Throwable {
    // An empty or "CUSTOM" module code leaves out the module-name prefix.
    String TITLE= MyUtil.isEmpty(moduleCode(idx)) || "CUSTOM".equals(moduleCode(idx))
                  ? ""
                  : MyLearnUtil.getModuleName(moduleCode(idx)) + " / ";
    TITLE+= categoryName(idx);
    if(!MyUtil.isEmpty(subCategoryCode(idx)))
      TITLE+= " / " + subCategoryCode(idx);
    return TITLE;
  }

}
