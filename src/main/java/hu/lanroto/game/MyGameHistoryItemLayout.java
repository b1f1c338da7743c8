/*
 * Shows one game in the game history list as an inflated card. Every constructor calls
 * myLayoutInit, which inflates the card once and caches its child views in the fields. myValueInit
 * is called by the adapter each time the row is bound to a position: it loads the game's row by id
 * from the sys data database, fills texts and badge, sets the click handlers and starts the image
 * download. Because a recycled view is bound again for other positions, each badge branch sets
 * visibility and background explicitly.
 */
package hu.lanroto.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.db.MySysDataDbSQL;
import hu.lanroto.learn.MyImageDownload;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;

public class MyGameHistoryItemLayout extends LinearLayout {

	private LinearLayout categoryItemLayout;
	private FrameLayout categoryItemMainLayout;
	private LinearLayout categoryItemMain2Layout;
	private TextView categoryItemTitleTextView;
	private TextView categoryItemSubtitleTextView;
	private LinearLayout categoryItemImageLayout;
	private ImageView categoryItemImageView;
	private LinearLayout categoryItemPlayerLinearLayout;
	private ImageView categoryItemPlayerModeImageView;
	private ImageView categoryItemPlayerCountImageView;
	private TextView categoryItemPlayerCountTextView;
	private TextView categoryItemGamePinTextView;
	private LinearLayout percentLinearLayout;
	private TextView percentTextView;

	public MyGameHistoryItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		myLayoutInit();
	}

	public MyGameHistoryItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		myLayoutInit();
	}

	public MyGameHistoryItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		myLayoutInit();
	}

	public MyGameHistoryItemLayout(Context context) {
		super(context);
		myLayoutInit();
	}

	/**
	 * Inflates layout_game_history_item, caches its children, adds it centered inside this view
	 * and rounds the card and the image container.
	 */
	public void myLayoutInit() {

		// categoryItemLayout
		categoryItemLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_history_item);
		categoryItemMainLayout = categoryItemLayout.findViewById(R.id.categoryItemMainLayout);
		categoryItemMain2Layout = categoryItemLayout.findViewById(R.id.categoryItemMain2Layout);
		categoryItemTitleTextView = categoryItemLayout.findViewById(R.id.categoryItemTitleTextView);
		categoryItemSubtitleTextView = categoryItemLayout.findViewById(R.id.categoryItemSubtitleTextView);
		categoryItemImageLayout = categoryItemLayout.findViewById(R.id.categoryItemImageLayout);
		categoryItemImageView = categoryItemLayout.findViewById(R.id.categoryItemImageView);
		categoryItemPlayerLinearLayout = categoryItemLayout.findViewById(R.id.categoryItemPlayerLinearLayout);
		categoryItemPlayerModeImageView = categoryItemLayout.findViewById(R.id.categoryItemPlayerModeImageView);
		categoryItemPlayerCountImageView = categoryItemLayout.findViewById(R.id.categoryItemPlayerCountImageView);
		categoryItemPlayerCountTextView = categoryItemLayout.findViewById(R.id.categoryItemPlayerCountTextView);
		categoryItemGamePinTextView = categoryItemLayout.findViewById(R.id.categoryItemGamePinTextView);
		percentLinearLayout = categoryItemLayout.findViewById(R.id.percentLinearLayout);
		percentTextView = categoryItemLayout.findViewById(R.id.percentTextView);

		SpecUtil.addSubviewInCenter(this, categoryItemLayout);

		SpecUtil.setViewRoundedCorner(categoryItemLayout);
		SpecUtil.setViewRoundedCorner(categoryItemImageLayout, 5f, true, false, false, true);

	}

	/**
	 * gameIdV holds Long game ids and position indexes into it; the cast fails if the element is
	 * not a Long.
	 */
	public void myValueInit(MyVector gameIdV, int position) throws Throwable {

		long game_id = (Long)gameIdV.get(position);
		MySysDataDbSQL sysDataDB = AppUtil.getSysDataDb();
		MyDataStore resMyDataStore = sysDataDB.getLearnGames(game_id, false);

		if (resMyDataStore != null && resMyDataStore.getRowCount() != 0) {

			String game_pin = resMyDataStore.getStringValueAt(0, "game_pin");
			String student_nickname = resMyDataStore.getStringValueAt(0, "student_nickname");
			String category_code = resMyDataStore.getStringValueAt(0, "orig_category_code");
			String name = resMyDataStore.getStringValueAt(0, "name");
			String image_url = resMyDataStore.getStringValueAt(0, "image_url");
			// A missing task or player count is shown as 0.
			int task_count = MyUtil.isNull(resMyDataStore.getIntegerValueAt(0, "task_count"), 0);
			int player_count = MyUtil.isNull(resMyDataStore.getIntegerValueAt(0, "player_count"), 0);
			Date expDate = MyUtil.getInstallDateTime(resMyDataStore.getStringValueAt(0, "expirationdatetime"));
			Date lastModified = MyUtil.getInstallDateTime(resMyDataStore.getStringValueAt(0, "modify_date"));

			SpecUtil.setLayoutWidth(categoryItemMainLayout, SpecUtil.getModuleLayoutWidth());

			// Branch order decides the badge: an expiration date always gives the orange homework
			// badge, even with a student nickname; without one, an empty nickname gives the red
			// hosted-game badge; otherwise the icon is hidden on a blue background.
			if (expDate != null) {
				categoryItemPlayerModeImageView.setVisibility(View.VISIBLE);
				categoryItemPlayerModeImageView.setImageResource(R.drawable.icon_homework);
				categoryItemPlayerLinearLayout.setBackgroundResource(R.drawable.shape_rounded20_orange3);
			} else if (MyUtil.isEmpty(student_nickname)) {
				categoryItemPlayerModeImageView.setVisibility(View.VISIBLE);
				categoryItemPlayerModeImageView.setImageResource(R.drawable.icon_hosted_game);
				categoryItemPlayerLinearLayout.setBackgroundResource(R.drawable.shape_rounded20_red3);
			} else {
				categoryItemPlayerModeImageView.setVisibility(View.GONE);
				categoryItemPlayerLinearLayout.setBackgroundResource(R.drawable.shape_rounded20_blue4darker);
			}
	
			categoryItemMain2Layout.setClickable(true);
			// Listeners are set on every bind so they capture this position's game_id; a recycled
			// view would otherwise open the game it showed before.
			categoryItemMain2Layout.setOnClickListener(v -> {
				try {
					AppUIUtil.openAndLoadGameStudentSubPanel(game_id, false);
				} catch (Throwable e) {
					MyUtil.msgError(e);
				}
			});
	
			categoryItemMain2Layout.setClickable(true);
			// Returning true consumes the long press, so the click listener does not also fire.
			categoryItemMain2Layout.setOnLongClickListener(v -> {
				try {
					AppUIUtil.myGameHistorySubPanel.itemOperatorChooser(position, game_id, name);
				} catch (Throwable e) {
					MyUtil.msgError(e);
				}
				return true;
			});
	
			// The title is the modify date alone, or the modify date and the expiration date on
			// two lines when an expiration exists.
			String title = null;
			String lastModifiedLStr = MyUtil.getLocalSystemDateTimeString(lastModified);
			if (expDate != null) {
				title = lastModifiedLStr + " - " + "\n" + MyUtil.getLocalSystemDateTimeString(expDate);
			} else {
				title = lastModifiedLStr;
			}
			categoryItemTitleTextView.setText(title);
			categoryItemSubtitleTextView.setText(name);
			String gamePinStr = MyGameTeacherSubPanel.getGamePinText(game_pin);
			// The pin text is wrapped in angle brackets, so X is shown as <X>.
			gamePinStr = "<" + gamePinStr + ">";
			categoryItemGamePinTextView.setText(gamePinStr);
	
			// Before layout, width and height are 0. The code then falls back to layout params
			// and, failing that, to an unspecified measure, so the downloader gets a usable target
			// size.
			int okWidth = categoryItemImageView.getWidth();
			int okHeight = categoryItemImageView.getHeight();
			if (okWidth <= 0 || okHeight <= 0) {
				okWidth = SpecUtil.getLayoutWidth(categoryItemImageView);
				okHeight = SpecUtil.getLayoutHeight(categoryItemImageView);
			}
			if (okWidth <= 0 || okHeight <= 0) {
				categoryItemImageLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				okWidth = categoryItemImageView.getMeasuredWidth();
				okHeight = categoryItemImageView.getMeasuredHeight();
			}
			// The category's resource id is passed along with the URL and the size found above.
			MyImageDownload.downloadAndFillImage(categoryItemImageView, image_url, AppUIUtil.getCategoryResId(category_code), okWidth, okHeight);

			// The two task strings are lowercased before being combined with task_count.
			String percentStr = MyUtil.getNumberStr(task_count, MyUtil.fordit(R.string._1_task).toLowerCase(), MyUtil.fordit(R.string._2_tasks).toLowerCase());
			percentTextView.setText(percentStr);

			categoryItemPlayerCountTextView.setText("" + player_count);

		} // if (resMyDataStore != null)
		else 

			{
				categoryItemTitleTextView.setText("ERROR");
				categoryItemSubtitleTextView.setText("ERROR");
			}

	}

}
