/*
 * Adds nothing to MyCategorySubPanel; its constructor passes the activity and stack panel straight
 * to the superclass.
 */
package hu.lanroto.learn;

import androidx.appcompat.app.AppCompatActivity;

import hu.lanroto.stackpanel.MyStackMainPanel;

public class MyModuleCategorySubPanel extends MyCategorySubPanel {

  public MyModuleCategorySubPanel(AppCompatActivity activity, MyStackMainPanel stackPanel){
    super(activity, stackPanel);
  }

}
