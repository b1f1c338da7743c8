/*
 * Keeps a stack of sub panels inside one activity and shows only the topmost panel's content
 * layout, inside contentLayout, which itself sits in mainLayout. addStackSubPanel pushes a panel:
 * it deactivates the old top, swaps the shown view and activates the new one. closeStackSubPanel
 * removes a panel at any index, then shows and reactivates whatever is on top. The open methods
 * look a panel up by its exact class and either close everything above the one found or push a new
 * instance. Night mode, orientation and refresh go to every stacked panel, while key events go
 * only to the top one.
 */
package hu.lanroto.stackpanel;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import hu.lanroto.downloadimage.MyImageSearchSubPanel;
import hu.lanroto.downloadshared.MyDownloadSharedSubPanel;
import hu.lanroto.downloadshared.MySearchSharedSubPanel;
import hu.lanroto.edit.MyCategoryEditSubPanel;
import hu.lanroto.game.MyGameHistorySubPanel;
import hu.lanroto.game.MyGameTeacherSubPanel;
import hu.lanroto.learn.MyCategorySubPanel;
import hu.lanroto.learn.MyLearnChooseSubPanel;
import hu.lanroto.learn.MyLearnCountDownSubPanel;
import hu.lanroto.learn.MyLearnMessageSubPanel;
import hu.lanroto.learn.MyLearnPairSubPanel;
import hu.lanroto.learn.MyLearnPlaySubPanel;
import hu.lanroto.learn.MyLearnRecognizerSubPanel;
import hu.lanroto.learn.MyLearnStartSubPanel;
import hu.lanroto.learn.MyLearnTellSubPanel;
import hu.lanroto.learn.MyLearnWriteSubPanel;
import hu.lanroto.learn.MyModuleCategorySubPanel;
import hu.lanroto.learn.MyModuleSubPanel;
import hu.lanroto.learn.MyReadSubPanel;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.FontProperty;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.search.MySearchAddToCustomCategorySubPanel;
import hu.lanroto.search.MySearchSubPanel;
import hu.lanroto.util.MyVector;

/**
 * Implements the stack interface that sub panels receive in their constructors, so a panel can
 * push, close or go back through this object.
 */
public class MyStackMainPanel implements MyStackMainPanelInterface {
  /**
   * contentLayout holds at most the single view of the top panel, because every push and every
   * close first calls removeAllViews on it. mainLayout is the outer container that wraps
   * contentLayout.
   */
  public LinearLayout contentLayout, mainLayout;
  /**
   * When set to true, the next checkRefreshPanel forces a full refreshSubPanel on every panel
   * instead of the lighter check. The flag is then reset to false.
   */
  public boolean mustRefresh = false;
  public AppCompatActivity parentActivity;
  /**
   * The ordered stack of panels. Index 0 is the bottom or head panel, and the last element is the
   * one whose layout is shown and which receives key events.
   */
  private MyVector subPanelV = new MyVector();
  /**
   * Filled only by closeStackSubPanel. addStackSubPanel takes a panel out of this list again when
   * the same instance is pushed back onto the stack.
   */
  private MyVector closedPanelV = new MyVector(); // The recently closed panels

  /**
   * Builds the two nested vertical layouts. No panel is added here; the caller pushes the first
   * one through addStackSubPanel or an open method.
   */
  public MyStackMainPanel(AppCompatActivity pActivity) throws Throwable {

    parentActivity = pActivity;
    // content layout
    contentLayout = new LinearLayout(parentActivity);
    contentLayout.setOrientation(LinearLayout.VERTICAL);

    // main
    mainLayout = new LinearLayout(parentActivity);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    // The background is set on the outer layout, so it shows wherever the current panel's view
    // does not cover it.
    mainLayout.setBackgroundColor(FontProperty.getProgramBackground());


    // add content layout
    LinearLayout.LayoutParams aLP = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    // contentLayout fills the whole of mainLayout with no gap at the top.
    aLP.topMargin = 0;
    // From here on, contentLayout stays a child of mainLayout, and only its own children are
    // swapped.
    mainLayout.addView(contentLayout, aLP);


    // The stack is still empty at this point, so the loop in changeNightMode reaches no panel yet.
    // Each panel pushed later gets its own changeNightMode call in addStackSubPanel.
    changeNightMode();
  }

  /**
   * The order matters. The old top is deactivated while it is still the last element, and only
   * then is the new panel appended. As a result, fillTitleStackLayout and the new panel's own
   * title and activation calls all see the new panel as the top.
   */
  @Override
  public void addStackSubPanel(MyStackSubPanelInterface pAddedSubPanel) throws Throwable {
    // Deactivate last panel
    deactivateLastSubPanel();
    // Remove the currently shown content layout.
    contentLayout.removeAllViews();

    // The same match-parent parameters are used in closeStackSubPanel, so a panel looks the same
    // whether it was just pushed or uncovered by a close.
    LinearLayout.LayoutParams aLP = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    // Add the added content layout
    if (pAddedSubPanel.getStackSubPanelContentLayout().getParent() != null) {
      ((ViewGroup) pAddedSubPanel.getStackSubPanelContentLayout().getParent())
          .removeView(pAddedSubPanel.getStackSubPanelContentLayout());
    }
    // A view that already has a parent cannot be added to another ViewGroup; Android throws
    // IllegalStateException. For that reason the block above first detaches the panel's layout
    // from its previous parent.
    contentLayout.addView(pAddedSubPanel.getStackSubPanelContentLayout(), aLP);
    // Add it logically and potentially remove from the kept closed, because inside now.
    subPanelV.add(pAddedSubPanel);
    // The panel is no longer counted as recently closed once it is back on the stack. Nothing
    // changes if it was never in closedPanelV.
    closedPanelV.removeObject(pAddedSubPanel);

    // Night mode is applied on every push, so a panel created after a mode switch still matches
    // the current look.
    pAddedSubPanel.changeNightMode();
    // Refill titles and activate added panel
    fillTitleStackLayout();
    pAddedSubPanel.fillStackSubPanelTitleLayout();
    pAddedSubPanel.activateSubPanel();
  }

  /**
   * There is no bounds check here. An index outside 0..count-1 fails inside MyVector.get.
   */
  @Override
  public MyStackSubPanelInterface getStackSubPanel(int pIndex) throws Throwable {
    return (MyStackSubPanelInterface) subPanelV.get(pIndex);
  }

  /**
   * Returns null on an empty stack, so callers such as deactivateLastSubPanel and handleKeyDown
   * can test for null instead of checking the count.
   */
  public MyStackSubPanelInterface getLastStackSubPanel() throws Throwable {
    if(getStackSubPanelCount() == 0){
      return null;
    }
    return (MyStackSubPanelInterface) subPanelV.get(getStackSubPanelCount() - 1);
  }
  /**
   * This is the panel directly under the top one, for example B in [A, B, C]. It is null when
   * fewer than two panels are stacked.
   */
  public MyStackSubPanelInterface getBeforeLastStackSubPanel() throws Throwable {
    if(getStackSubPanelCount() < 2){
      return null;
    }
    return (MyStackSubPanelInterface) subPanelV.get(getStackSubPanelCount() - 2);
  }
  /**
   * Compares identity, not equality. A different instance of the same class as the top panel gives
   * false.
   */
  public boolean isLastStackSubPanel(MyStackSubPanelInterface pPanel) throws Throwable {
    return pPanel != null && pPanel == getLastStackSubPanel();
  }

  @Override
  public int getStackSubPanelCount() throws Throwable {
    return subPanelV.size();
  }

  /**
   * Scans from the bottom and returns the first panel whose runtime class is exactly pClass. A
   * subclass instance does not match. With the stack [A, B1, B2] of two panels of class B, the
   * result is B1, at index 1.
   */
  public Object getStackSubPanelByClass( Class pClass) throws Throwable {
    for(int i = 0 ; i < subPanelV.size(); i++ ){
      if( subPanelV.get(i).getClass() == pClass){
        return subPanelV.get(i);
      }
    }
    return null;
  }
  /**
   * Same exact-class, bottom-first scan as getStackSubPanelByClass, but it returns the index, or
   * -1 when no panel matches. The close methods below rely on that -1.
   */
  public int getStackSubPanelIndexByClass( Class pClass) throws Throwable {
    for(int i = 0 ; i < subPanelV.size(); i++ ){
      if( subPanelV.get(i).getClass() == pClass){
        return i;
      }
    }
    return -1;
  }
  /**
   * Finds a panel by identity and returns -1 when it is not on the stack. closeStackSubPanelsAfter
   * turns that -1 into closing every panel.
   */
  public int getStackSubPanelIndex( MyStackSubPanelInterface pStackSubPanel) throws Throwable {
    for(int i = 0 ; i < subPanelV.size(); i++ ){
      if( subPanelV.get(i) == pStackSubPanel){
        return i;
      }
    }
    return -1;
  }

  /**
   * The keyboard is hidden even when the stack is empty, so a push or close never leaves the soft
   * keyboard over the next panel.
   */
  public void deactivateLastSubPanel() throws Throwable {
    MyStackSubPanelInterface aLastSubPanel = getLastStackSubPanel();
    if (aLastSubPanel != null) {
      aLastSubPanel.deactivateSubPanel();
    }
    SpecUtil.hideKeyboard(parentActivity);
  }
  /**
   * Only the top panel's own closeSubPanel is called. The panel stays in subPanelV and its view
   * stays shown; closeStackSubPanel is the method that also removes it.
   */
  public void closeLastSubPanel() throws Throwable {
    MyStackSubPanelInterface aLastSubPanel = getLastStackSubPanel();
    if (aLastSubPanel != null) {
      aLastSubPanel.closeSubPanel();
    }
  }

  /**
   * Closing through this overload always asks the panel first, so a panel whose canCloseSubPanel
   * returns false stays on the stack.
   */
  public void closeStackSubPanel(int pIndex)  throws Throwable {
    closeStackSubPanel(pIndex, true);
  }
  /**
   * Close the special, indexed sub panel. If pCheckCanBeClosed is true, then ask the panel logically, so it can be closed or not. If can, then close the indexed panel's objects and remove it.
   */
  public void closeStackSubPanel(int pIndex, boolean pCheckCanBeClosed) throws Throwable {
    // Fetched before any change, so the panel at pIndex is still the one closed even though
    // subPanelV shrinks further down.
    MyStackSubPanelInterface aSubPanel = getStackSubPanel(pIndex);

    // Returning here leaves everything untouched, with the top still active and the same view
    // shown.
    if (pCheckCanBeClosed && !aSubPanel.canCloseSubPanel()) {
      return;
    }
    // Deactivation acts on the current top, which is activated again below unless it is the one
    // removed. Closing acts on the panel at pIndex, which may be below the top.
    deactivateLastSubPanel();
    // Runs after the deactivation and before the removal from subPanelV, so the panel closes while
    // it is still part of the stack.
    aSubPanel.closeSubPanel();
    // And remove the closed panel
    // Remove from kept sub panels
    for (int i = closedPanelV.size() - 1; i >= 0; i--) {
      MyStackSubPanelInterface aOldkeptSubPanel = (MyStackSubPanelInterface) closedPanelV.get(i);
      // Remove always
      closedPanelV.removeAt(i);
    }
    for (int i = closedPanelV.size() - 5; i >= 0; i--) {
      closedPanelV.removeAt(i);
    }
    // addUnique keeps one panel from being listed twice in closedPanelV.
    closedPanelV.addUnique(aSubPanel);
    // Remove the currently shown content layout.
    contentLayout.removeAllViews();
    // Trace for [A, B, C] with pIndex 1: C is deactivated, B is closed and removed, leaving [A,
    // C], and C's layout is shown again and C activated. With pIndex 2, B becomes the top instead.
    subPanelV.removeAt(pIndex);
    // After the last panel is removed, contentLayout is left empty and nothing is activated.
    if (getStackSubPanelCount() > 0) {
      MyStackSubPanelInterface aLastSubPanel = getLastStackSubPanel();
      // Add the right content layout
      LinearLayout.LayoutParams aLP = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      contentLayout.addView(aLastSubPanel.getStackSubPanelContentLayout(), aLP);
      fillTitleStackLayout();
      aLastSubPanel.fillStackSubPanelTitleLayout();
      // Refresh runs before activation, so the uncovered panel shows data that the closed panel
      // may have changed before it takes input again.
      checkRefreshPanel();
      aLastSubPanel.checkRefreshSubPanel();
      aLastSubPanel.activateSubPanel();
    }
  }
  /**
   * Closes from the top down to just above pPanel, so each index stays valid as the stack shrinks.
   * Each close asks canCloseSubPanel. With [A, B, C, D] after A, where C refuses, D and B are
   * closed and the result is [A, C]. When pPanel is not stacked, aIndex is -1 and the loop goes
   * down to index 0.
   */
  public void closeStackSubPanelsAfter(MyStackSubPanelInterface pPanel)throws Throwable{
    int aIndex = getStackSubPanelIndex(pPanel);
    for(int i = getStackSubPanelCount() -1 ; i > aIndex; i--){
      closeStackSubPanel(i);
    }
  }

  /**
   * Back navigation asks the top panel whether it may close.
   */
  @Override
  public void goBack() throws Throwable {
    goBack(true);
  }
  /**
   * Passing false removes the top panel even if its canCloseSubPanel would refuse.
   */
  public void goBack(boolean pCheckCanBeClosed) throws Throwable {
    // Must not remove the head panel
    if (subPanelV.size() > 1) {
      // With a single panel nothing happens, so the head panel at index 0 is never removed here.
      closeStackSubPanel(subPanelV.size() - 1, pCheckCanBeClosed);
    }
  }

  // Open my Panels
  public MyModuleSubPanel openMyModuleSubPanel() throws Throwable {
    // Each open method follows this pattern. An existing panel of the exact class is reused, and
    // the panels above it are closed, which reactivates the panels underneath in turn. When it is
    // already the top, the loop runs zero times. Only when none exists is a new instance built and
    // pushed. The returned panel may not be the top if a panel above it refused to close.
    MyModuleSubPanel aPanel = getMyModuleSubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MyModuleSubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }
  public MyModuleCategorySubPanel openMyModuleCategorySubPanel() throws Throwable {
    MyModuleCategorySubPanel aPanel = getMyModuleCategorySubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MyModuleCategorySubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }
  public MyCategorySubPanel openMyCategorySubPanel() throws Throwable {
    MyCategorySubPanel aPanel = getMyCategorySubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MyCategorySubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }
  public MyCategoryEditSubPanel openMyCategoryEditSubPanel() throws Throwable {
    MyCategoryEditSubPanel aPanel = getMyCategoryEditSubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MyCategoryEditSubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }

  public MyLearnStartSubPanel openMyLearnStartSubPanel() throws Throwable {
    MyLearnStartSubPanel aPanel = getMyLearnStartSubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MyLearnStartSubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }
  public MyLearnPlaySubPanel openMyLearnPlaySubPanel() throws Throwable {
    MyLearnPlaySubPanel aPanel = getMyLearnPlaySubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MyLearnPlaySubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }
  public MyLearnWriteSubPanel openMyLearnWriteSubPanel() throws Throwable {
    MyLearnWriteSubPanel aPanel = getMyLearnWriteSubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MyLearnWriteSubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }
  public MyLearnChooseSubPanel openMyLearnChooseSubPanel() throws Throwable {
    MyLearnChooseSubPanel aPanel = getMyLearnChooseSubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MyLearnChooseSubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }
  public MyLearnPairSubPanel openMyLearnPairSubPanel() throws Throwable {
    MyLearnPairSubPanel aPanel = getMyLearnPairSubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MyLearnPairSubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }
  public MyLearnTellSubPanel openMyLearnTellSubPanel() throws Throwable {
    MyLearnTellSubPanel aPanel = getMyLearnTellSubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MyLearnTellSubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }
  public MyLearnRecognizerSubPanel openMyLearnRecognizerSubPanel() throws Throwable {
    MyLearnRecognizerSubPanel aPanel = getMyLearnRecognizerSubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MyLearnRecognizerSubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }

  public MySearchSubPanel openMySearchSubPanel() throws Throwable {
    MySearchSubPanel aPanel = getMySearchSubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MySearchSubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }
  public MySearchSharedSubPanel openMySearchSharedSubPanel() throws Throwable {
    MySearchSharedSubPanel aPanel = getMySearchSharedSubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MySearchSharedSubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }
  public MyDownloadSharedSubPanel openMyDownloadSharedSubPanel() throws Throwable {
    MyDownloadSharedSubPanel aPanel = getMyDownloadSharedSubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MyDownloadSharedSubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }

  public MyImageSearchSubPanel openMyImageSearchSubPanel() throws Throwable {
    MyImageSearchSubPanel aPanel = getMyImageSearchSubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MyImageSearchSubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }
  public MySearchAddToCustomCategorySubPanel openMySearchAddToCustomCategorySubPanel() throws Throwable {
    MySearchAddToCustomCategorySubPanel aPanel = getMySearchAddToCustomCategorySubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MySearchAddToCustomCategorySubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }

  public MyGameTeacherSubPanel openMyGameTeacherSubPanel() throws Throwable {
    MyGameTeacherSubPanel aPanel = getMyGameTeacherSubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      // This is the only open method here whose constructor gets a third argument, false, next to
      // the activity and this stack.
      aPanel = new MyGameTeacherSubPanel(parentActivity, this, false);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }
  public MyGameHistorySubPanel openMyGameHistorySubPanel() throws Throwable {
    MyGameHistorySubPanel aPanel = getMyGameHistorySubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MyGameHistorySubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }
  public MyLearnMessageSubPanel openMyLearnMessageSubPanel() throws Throwable {
    MyLearnMessageSubPanel aPanel = getMyLearnMessageSubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MyLearnMessageSubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }
  public MyLearnCountDownSubPanel openMyLearnCountDownSubPanel() throws Throwable {
    MyLearnCountDownSubPanel aPanel = getMyLearnCountDownSubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MyLearnCountDownSubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }
  /**
   * Follows the same reuse-or-push pattern as the other open methods.
   */
  public MyReadSubPanel openMyReadSubPanel() throws Throwable {
    MyReadSubPanel aPanel = getMyReadSubPanel();
    if (aPanel != null) {
      closeStackSubPanelsAfter(aPanel);
    } else {
      aPanel = new MyReadSubPanel(parentActivity, this);
      addStackSubPanel(aPanel);
    }
    return aPanel;
  }

  // Get My Panels

  public MyModuleSubPanel getMyModuleSubPanel() throws Throwable {
    // Each get method is a typed wrapper around getStackSubPanelByClass. It returns the
    // bottom-most panel of exactly that class, or null when none is stacked, in which case the
    // cast of null succeeds.
    return  (MyModuleSubPanel)getStackSubPanelByClass(MyModuleSubPanel.class);
  }
  public MyModuleCategorySubPanel getMyModuleCategorySubPanel() throws Throwable {
    return  (MyModuleCategorySubPanel)getStackSubPanelByClass( MyModuleCategorySubPanel.class);
  }
  public MyCategorySubPanel getMyCategorySubPanel() throws Throwable {
    return  (MyCategorySubPanel)getStackSubPanelByClass( MyCategorySubPanel.class);
  }
  public MyCategoryEditSubPanel getMyCategoryEditSubPanel() throws Throwable {
    return  (MyCategoryEditSubPanel)getStackSubPanelByClass( MyCategoryEditSubPanel.class);
  }

  public MyLearnStartSubPanel getMyLearnStartSubPanel() throws Throwable {
    return  (MyLearnStartSubPanel)getStackSubPanelByClass( MyLearnStartSubPanel.class);
  }
  public MyLearnPlaySubPanel getMyLearnPlaySubPanel() throws Throwable {
    return  (MyLearnPlaySubPanel)getStackSubPanelByClass(  MyLearnPlaySubPanel.class);
  }
  public MyLearnWriteSubPanel getMyLearnWriteSubPanel() throws Throwable {
    return  (MyLearnWriteSubPanel)getStackSubPanelByClass( MyLearnWriteSubPanel.class);
  }
  public MyLearnChooseSubPanel getMyLearnChooseSubPanel() throws Throwable {
    return  (MyLearnChooseSubPanel)getStackSubPanelByClass( MyLearnChooseSubPanel.class);
  }
  public MyLearnPairSubPanel getMyLearnPairSubPanel() throws Throwable {
    return  (MyLearnPairSubPanel)getStackSubPanelByClass( MyLearnPairSubPanel.class);
  }
  public MyLearnTellSubPanel getMyLearnTellSubPanel() throws Throwable {
    return  (MyLearnTellSubPanel)getStackSubPanelByClass( MyLearnTellSubPanel.class);
  }
  public MyLearnRecognizerSubPanel getMyLearnRecognizerSubPanel() throws Throwable {
    return  (MyLearnRecognizerSubPanel)getStackSubPanelByClass( MyLearnRecognizerSubPanel.class);
  }

  public MySearchSubPanel getMySearchSubPanel() throws Throwable {
    return  (MySearchSubPanel)getStackSubPanelByClass( MySearchSubPanel.class);
  }
  public MySearchSharedSubPanel getMySearchSharedSubPanel() throws Throwable {
    return  (MySearchSharedSubPanel)getStackSubPanelByClass( MySearchSharedSubPanel.class);
  }
  public MyDownloadSharedSubPanel getMyDownloadSharedSubPanel() throws Throwable {
    return  (MyDownloadSharedSubPanel)getStackSubPanelByClass( MyDownloadSharedSubPanel.class);
  }
  public MyImageSearchSubPanel getMyImageSearchSubPanel() throws Throwable {
    return  (MyImageSearchSubPanel)getStackSubPanelByClass( MyImageSearchSubPanel.class);
  }
  public MySearchAddToCustomCategorySubPanel getMySearchAddToCustomCategorySubPanel() throws Throwable {
    return  (MySearchAddToCustomCategorySubPanel)getStackSubPanelByClass( MySearchAddToCustomCategorySubPanel.class);
  }
  public MyGameTeacherSubPanel getMyGameTeacherSubPanel() throws Throwable {
    return  (MyGameTeacherSubPanel)getStackSubPanelByClass( MyGameTeacherSubPanel.class);
  }
  public MyGameHistorySubPanel getMyGameHistorySubPanel() throws Throwable {
    return  (MyGameHistorySubPanel)getStackSubPanelByClass( MyGameHistorySubPanel.class);
  }
  public MyLearnMessageSubPanel getMyLearnMessageSubPanel() throws Throwable {
    return  (MyLearnMessageSubPanel)getStackSubPanelByClass( MyLearnMessageSubPanel.class);
  }
  public MyLearnCountDownSubPanel getMyLearnCountDownSubPanel() throws Throwable {
    return  (MyLearnCountDownSubPanel)getStackSubPanelByClass( MyLearnCountDownSubPanel.class);
  }

  /**
   * Like the other get methods, returns null when no panel of exactly this class is on the stack.
   */
  public MyReadSubPanel getMyReadSubPanel() throws Throwable {
    return  (MyReadSubPanel)getStackSubPanelByClass( MyReadSubPanel.class);
  }

  // Close My panels
  public void closeMyModuleSubPanel() throws Throwable {
    // Each close method closes the bottom-most panel of exactly that class, wherever it is in the
    // stack, with the can-close check. When no such panel is stacked, it does nothing.
    int i = getStackSubPanelIndexByClass(MyModuleSubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMyModuleCategorySubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MyModuleCategorySubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMyCategorySubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MyCategorySubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMyCategoryEditSubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MyCategoryEditSubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }

  public void closeMyLearnStartSubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MyLearnStartSubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMyLearnPlaySubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MyLearnPlaySubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMyLearnWriteSubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MyLearnWriteSubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMyLearnChooseSubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MyLearnChooseSubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMyLearnPairSubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MyLearnPairSubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMyLearnTellSubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MyLearnTellSubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMyLearnRecognizerSubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MyLearnRecognizerSubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMySearchSubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MySearchSubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMySearchSharedSubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MySearchSharedSubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMyDownloadSharedSubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MyDownloadSharedSubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMyImageSearchSubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MyImageSearchSubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMySearchAddToCustomCategorySubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MySearchAddToCustomCategorySubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMyGameTeacherSubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MyGameTeacherSubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMyGameHistorySubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MyGameHistorySubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMyLearnMessageSubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MyLearnMessageSubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  public void closeMyLearnCountDownSubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MyLearnCountDownSubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }
  /**
   * As with the other close methods, a panel below the top can be removed here, and the top panel
   * is then shown again and reactivated.
   */
  public void closeMyReadSubPanel() throws Throwable {
    int i = getStackSubPanelIndexByClass(MyReadSubPanel.class);
    if(i != -1) {
      closeStackSubPanel(i);
    }
  }

  // Is My panel last opened

  public boolean isMyModuleSubPanelLastOpened() throws Throwable {
    // Each of these methods is true only when a panel of that class is stacked and the bottom-most
    // such panel is also the top. With [B1, A, B2], isLast for class B gives false, because B1 is
    // found first.
    MyModuleSubPanel aPanel = getMyModuleSubPanel();
    return aPanel !=null && aPanel == getLastStackSubPanel();
  }
  public boolean isMyModuleCategorySubPanelLastOpened() throws Throwable {
    MyModuleCategorySubPanel aPanel = getMyModuleCategorySubPanel();
    return aPanel !=null && aPanel == getLastStackSubPanel();
  }
  public boolean isMyCategorySubPanelLastOpened() throws Throwable {
    MyCategorySubPanel aPanel = getMyCategorySubPanel();
    return aPanel !=null && aPanel == getLastStackSubPanel();
  }
  public boolean isMyCategoryEditSubPanelLastOpened() throws Throwable {
    MyCategoryEditSubPanel  aPanel = getMyCategoryEditSubPanel();
    return aPanel !=null && aPanel == getLastStackSubPanel();
  }

  public boolean isMyLearnStartSubPanelLastOpened() throws Throwable {
    MyLearnStartSubPanel aPanel = getMyLearnStartSubPanel();
    return aPanel !=null && aPanel == getLastStackSubPanel();
  }
  public boolean isMyLearnPlaySubPanelLastOpened() throws Throwable {
    MyLearnPlaySubPanel  aPanel = getMyLearnPlaySubPanel();
    return aPanel !=null && aPanel == getLastStackSubPanel();
  }
  public boolean isMyLearnWriteSubPanelLastOpened() throws Throwable {
    MyLearnWriteSubPanel  aPanel = getMyLearnWriteSubPanel();
    return aPanel !=null && aPanel == getLastStackSubPanel();
  }
  public boolean isMyLearnChooseSubPanelLastOpened() throws Throwable {
    MyLearnChooseSubPanel   aPanel = getMyLearnChooseSubPanel();
    return aPanel != null && aPanel == getLastStackSubPanel();
  }
  public boolean isMyLearnPairSubPanelLastOpened() throws Throwable {
    MyLearnPairSubPanel aPanel = getMyLearnPairSubPanel();
    return aPanel != null && aPanel == getLastStackSubPanel();
  }
  public boolean isMyLearnTellSubPanelLastOpened() throws Throwable {
    MyLearnTellSubPanel   aPanel = getMyLearnTellSubPanel();
    return aPanel != null && aPanel == getLastStackSubPanel();
  }
  public boolean isMyLearnRecognizerSubPanelLastOpened() throws Throwable {
    MyLearnRecognizerSubPanel aPanel = getMyLearnRecognizerSubPanel();
    return aPanel != null && aPanel == getLastStackSubPanel();
  }

  public boolean isMySearchSubPanelLastOpened() throws Throwable {
    MySearchSubPanel   aPanel = getMySearchSubPanel();
    return aPanel != null && aPanel == getLastStackSubPanel();
  }
  public boolean isMySearchSharedSubPanelLastOpened() throws Throwable {
    MySearchSharedSubPanel aPanel = getMySearchSharedSubPanel();
    return aPanel != null && aPanel == getLastStackSubPanel();
  }
  public boolean isMyDownloadSharedSubPanelLastOpened() throws Throwable {
    MyDownloadSharedSubPanel   aPanel = getMyDownloadSharedSubPanel();
    return aPanel != null && aPanel == getLastStackSubPanel();
  }
  public boolean isMyImageSearchSubPanelLastOpened() throws Throwable {
    MyImageSearchSubPanel   aPanel = getMyImageSearchSubPanel();
    return aPanel != null && aPanel == getLastStackSubPanel();
  }
  public boolean isMySearchAddToCustomCategorySubPanelLastOpened() throws Throwable {
    MySearchAddToCustomCategorySubPanel aPanel = getMySearchAddToCustomCategorySubPanel();
    return aPanel != null && aPanel == getLastStackSubPanel();
  }

  public boolean isMyGameTeacherSubPanelLastOpened() throws Throwable {
    MyGameTeacherSubPanel aPanel = getMyGameTeacherSubPanel();
    return aPanel != null && aPanel == getLastStackSubPanel();
  }
  public boolean isMyGameHistorySubPanelLastOpened() throws Throwable {
    MyGameHistorySubPanel aPanel = getMyGameHistorySubPanel();
    return aPanel != null && aPanel == getLastStackSubPanel();
  }
  public boolean isMyLearnMessageSubPanelLastOpened() throws Throwable {
    MyLearnMessageSubPanel aPanel = getMyLearnMessageSubPanel();
    return aPanel != null && aPanel == getLastStackSubPanel();
  }
  public boolean isMyLearnCountDownSubPanelLastOpened() throws Throwable {
    MyLearnCountDownSubPanel aPanel = getMyLearnCountDownSubPanel();
    return aPanel != null && aPanel == getLastStackSubPanel();
  }
  /**
   * Gives false on an empty stack, because the lookup returns null.
   */
  public boolean isMyReadSubPanelLastOpened() throws Throwable {
    MyReadSubPanel aPanel = getMyReadSubPanel();
    return aPanel != null && aPanel == getLastStackSubPanel();
  }

  /**
   * Also called from closeStackSubPanel before the new top refreshes itself. Each panel chooses
   * what checkRefreshSubPanel does, while refreshSubPanel is requested only when mustRefresh is
   * set.
   */
  @Override
  public void checkRefreshPanel() throws Throwable {
    MyStackSubPanelInterface aSubPanel;
    for (int i = 0; i < getStackSubPanelCount(); i++) {
      aSubPanel = getStackSubPanel(i);
      if (mustRefresh) {
        aSubPanel.refreshSubPanel();
      } else {
        aSubPanel.checkRefreshSubPanel();
      }
    }
    // Reset after the loop, so one setting of mustRefresh causes exactly one full refresh pass
    // over the stack.
    mustRefresh = false;
  }

  /**
   * Called after every push and every reactivating close, before the top panel fills its own title
   * layout.
   */
  @Override
  public void fillTitleStackLayout() throws Throwable {

  }
  @Override
  public AppCompatActivity getActivity(){
    return parentActivity;
  }
  /**
   * Covers the whole stack, not just the top, so panels uncovered later already match the current
   * mode.
   */
  @Override
  public void changeNightMode() throws Throwable {
    for (int i = 0; i < getStackSubPanelCount(); i++) {
      getStackSubPanel(i).changeNightMode();
    }
  }
  /**
   * Like night mode, orientation goes to every stacked panel, so hidden panels are already laid
   * out for the new orientation when they become the top.
   */
  @Override
  public void changeOrientation(boolean pLandscape) throws Throwable {
    for (int i = 0; i < getStackSubPanelCount(); i++) {
      getStackSubPanel(i).changeOrientation(pLandscape);
    }
  }

  /**
   * Only the top panel sees key presses. Returning false on an empty stack reports the key as not
   * handled to the caller.
   */
  public boolean handleKeyDown(int keyCode) throws Throwable {
    MyStackSubPanelInterface aSubPanel = getLastStackSubPanel();
    if (aSubPanel != null) {
      return aSubPanel.handleKeyDown(keyCode);
    }
    return false;
  }
  /**
   * Mirrors handleKeyDown and returns false when no panel is stacked.
   */
  public boolean handleKeyUp(int keyCode)  throws Throwable {
    MyStackSubPanelInterface aSubPanel = getLastStackSubPanel();
    if (aSubPanel != null) {
      return aSubPanel.handleKeyUp(keyCode);
    }
    return false;
  }

  /**
   * Passes straight to AppUIUtil and does not involve the panel stack.
   */
  public void toolbarMenuChooser()throws Throwable{
    AppUIUtil.toggleSlidingMenu();
  }
  /**
   * Also delegates to AppUIUtil without touching any stacked panel.
   */
  public void operation_SYNC_MENU()throws Throwable{
    AppUIUtil.syncChooser();
  }
}
