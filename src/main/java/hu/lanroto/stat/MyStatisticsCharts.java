/*
 * Builds Android layouts that hold an MPAndroidChart bar or line chart of per-day learning
 * statistics for the STATISTICS_DAYS days ending today, with 60 days when the shorter overloads
 * are used. Each public builder inflates its XML layout, then either wires the "more" text view to
 * open a MyStatisticsDialog or hides it. It then calls calculate, which fills caller-owned
 * containers: a MyVector of title, series names and colors, the x-axis date labels, and three
 * per-day integer vectors. The builder turns those vectors into chart entries indexed by day and
 * styles them. The statisticsMode string decides which database columns are summed, the labels and
 * colors, which value labels are hidden, and whether the y axis uses the minute formatter.
 */
package hu.lanroto.stat;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import hu.lanroto.R;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds only static methods and two nested formatter classes, so nothing is shared between calls
 * except what each call creates.
 */
public class MyStatisticsCharts {



	/**
	 * Delegates with a 60-day window, so the chart has 60 bars per series and scrolls, because 60
	 * is greater than 14.
	 */
	public static LinearLayout getBarChartLayout(String statisticsMode, String statSubKeysAuthKey, String statAuthorTranIds, boolean showMore) throws Throwable {
		return getBarChartLayout(statisticsMode, statSubKeysAuthKey, statAuthorTranIds, showMore, 60);
	}
	
	/**
	 * Returns the inflated layout with the bar chart already filled; every step that reads the
	 * database or resources runs synchronously inside this call, and any Throwable from it
	 * propagates to the caller.
	 */
	public static LinearLayout getBarChartLayout(String statisticsMode, String statSubKeysAuthKey, String statAuthorTranIds, boolean showMore, int STATISTICS_DAYS) throws Throwable {

		LinearLayout myLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_statistics_barchart);
		TextView tvw = (TextView) myLayout.findViewById(R.id.statMoreTextView);
		// When showMore is true, tapping the text opens a dialog for the same filter arguments
		// that this chart uses.
		if(showMore == true) {
			tvw.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					try {
						// The listener captures both filter parameters, and any Throwable from
						// building or showing the dialog goes to MyUtil.msgError instead of
						// escaping the click callback.
						MyStatisticsDialog bsd = new MyStatisticsDialog(MyUtil.curContext, statSubKeysAuthKey, statAuthorTranIds);
						bsd.show();
					} catch (Throwable e) { MyUtil.msgError(e); }
				}
			});
		} else {
			// GONE removes the text view from the layout entirely, so it takes no space when there
			// is nothing more to show.
			tvw.setVisibility(View.GONE);
		}
		Typeface tf = Typeface.DEFAULT;
		
        BarChart chart = (BarChart) myLayout.findViewById(R.id.barChart);
        chart.setDrawBarShadow(true);
        chart.setDrawValueAboveBar(true);
        chart.setDescription("");
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setDescriptionColor(SpecUtil.getResourceColor(R.color.MyGray2));
        chart.setExtraBottomOffset(5f);
        
        
        
        // Adatok előkészítése ///
        final Date todayDate = MyUtil.getOnlyDate(MyUtil.getTodayNow());

        // calculate only appends to these containers, so they must start empty: index 0 of
        // myBasics is read as the title and index i of each day vector as the value for label i.
        MyVector myBasics = new MyVector(); 
        ArrayList<String> arr_xlabel = new ArrayList<String>();
        MyVector myvDaydata1 = new MyVector();
        MyVector myvDaydata2 = new MyVector();
        MyVector myvDaydata3 = new MyVector();
        // calculate adds title, name and color entries only for its nine recognized modes, so the
        // reads below depend on statisticsMode being one of them. The three day vectors each end
        // up with exactly STATISTICS_DAYS entries, oldest day first.
        calculate(statisticsMode, statSubKeysAuthKey, statAuthorTranIds, STATISTICS_DAYS, todayDate, myBasics, arr_xlabel, myvDaydata1, myvDaydata2, myvDaydata3);  
        
        // ---- Title ----
        String title = (String)(myBasics.get(0));
        TextView myTitleTW = (TextView) myLayout.findViewById(R.id.statTitleTextView);
        myTitleTW.setText(title);
        
        // Adatsorozatok felirata ----
        String lineName1 = (String)(myBasics.get(1));
        String lineName2 = (String)(myBasics.get(2));
        String lineName3 = (String)(myBasics.get(3));
        
        // Adatsorozatok színei ----
        int mySetColor1 = (Integer)(myBasics.get(4)); 
        // Indices 5 and 6 are read only when present. For example, in DISPLAYED_KNOWN_CHECKED
        // calculate adds five entries (size 5), so series 2 and 3 keep the MyBlue5 and MyOrange5
        // defaults set here.
        int mySetColor2 = SpecUtil.getResourceColor(R.color.MyBlue5);
        // Means size of 6 or more. Only the CHECKED_KNOWN_UNKNOWN and
        // EXAMPLE_CHECKED_KNOWN_UNKNOWN modes add a sixth and a seventh entry, so in all other
        // modes series 3 gets the MyOrange5 default.
        if(myBasics.size()-1 >= 5) {
        	mySetColor2 = (Integer)(myBasics.get(5));
        }
        int mySetColor3 = SpecUtil.getResourceColor(R.color.MyOrange5);
        if(myBasics.size()-1 >= 6) {
        	mySetColor3 = (Integer)(myBasics.get(6));
        }
        
 		
        
        // ÉRTÉKEK  ///
        // Itt hozzuk létre az összes adatsorozatot az összes értékkel együtt
        int countTotal;
        int countTotal2;
        int countTotal3;
        
        // One entry list per series; lists 2 and 3 are always filled, even in modes whose series
        // name is null, but those lists are then never added to the chart.
        ArrayList<BarEntry> arr_data1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> arr_data2 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> arr_data3 = new ArrayList<BarEntry>();

    	// Bounding by myvDaydata1 is enough because calculate appends to all three vectors
    	// together, once per day.
    	for(int i=0; i < myvDaydata1.size() ; i++) {
    		countTotal=(Integer)myvDaydata1.get(i);
    		// In this chart API the second BarEntry argument is the x index, so entry i lines up
    		// with arr_xlabel.get(i); the int count is widened to float.
    		arr_data1.add(new BarEntry(countTotal, i)); 
    		countTotal2=(Integer)myvDaydata2.get(i);
    		arr_data2.add(new BarEntry(countTotal2, i));     		
    		countTotal3=(Integer)myvDaydata3.get(i);
    		arr_data3.add(new BarEntry(countTotal3, i));     		   		
        }

        
        
        // ------------------------------------------------------------ //
        // KIRAJZOLÁS ------------------------------------------------- //
        // ------------------------------------------------------------ //
        
        // Tengely /////////////////////////////////////////////////////
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(tf);
        xAxis.setTextSize(10f);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(SpecUtil.getResourceColor(R.color.MyGray2)); // feliratok színe a tengelyen
        
    	// TIME and TIME_KNOWN_CHECKED hold minute values, so only these two modes get axis labels
    	// with the minute suffix; every other mode, and any unknown mode, keeps the plain number
    	// format.
    	YAxisValueFormatter myYAxisValueFormatter = new MyChartDataValueFormatter();
        if("TIME".equals(statisticsMode)) {
        	myYAxisValueFormatter = new MyChartMinuteValueFormatter();	
        } else if("TIME_KNOWN_CHECKED".equals(statisticsMode)) {
        	myYAxisValueFormatter = new MyChartMinuteValueFormatter();	
        }
        
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(tf);
        leftAxis.setTextSize(10f);
        leftAxis.setValueFormatter(myYAxisValueFormatter);
        // Asks for about three y-axis labels without forcing them, so the library may place label
        // positions as it chooses.
        leftAxis.setLabelCount(3, false);
        leftAxis.setGridColor(SpecUtil.getResourceColor(R.color.MyWhite2)); // Osztás vonalak színe a grafikonon
        leftAxis.setTextColor(SpecUtil.getResourceColor(R.color.MyGray2)); // feliratok színe a tengelyen
        
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(tf);
        rightAxis.setTextSize(10f);
        rightAxis.setValueFormatter(myYAxisValueFormatter);
        rightAxis.setLabelCount(3, false);
        // The right axis gets the same styling but is disabled, so only the left axis labels are
        // drawn.
        rightAxis.setEnabled(false);
        rightAxis.setGridColor(SpecUtil.getResourceColor(R.color.MyWhite2)); // Osztás vonalak színe a grafikonon
        rightAxis.setTextColor(SpecUtil.getResourceColor(R.color.MyGray2)); // feliratok színe a tengelyen

        // Adatsorozatok
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        
        // A null series name means the mode has no such series; single-series modes put null at
        // indices 2 and 3, so for them only barSet1 is added.
        if(lineName1 != null) {
        	BarDataSet barSet1 = new BarDataSet(arr_data1, lineName1);
        	barSet1.setColor(mySetColor1);
        	barSet1.setBarSpacePercent(25f);
            barSet1.setDrawValues(true);
            barSet1.setValueTypeface(tf);
            barSet1.setValueTextSize(10f);
            dataSets.add(barSet1);
        }
        
        if(lineName2 != null) {
            BarDataSet barSet2 = new BarDataSet(arr_data2, lineName2);
            barSet2.setColor(mySetColor2); 
            barSet2.setBarSpacePercent(25f);
            barSet2.setDrawValues(true);
	        // Per-bar numbers for the sub-series are hidden in these three modes.
	        // DISPLAYED_KNOWN_CHECKED is not among them, so in that mode the bar chart shows
	        // numbers on all three series.
	        if("TIME_KNOWN_CHECKED".equals(statisticsMode)) { 
	            barSet2.setDrawValues(false);
	        } else if ("CHECKED_KNOWN_UNKNOWN".equals(statisticsMode)) {
	            barSet2.setDrawValues(false);
	        } else if ("EXAMPLE_CHECKED_KNOWN_UNKNOWN".equals(statisticsMode)) {
	            barSet2.setDrawValues(false);	            
	        }            
            barSet2.setValueTypeface(tf);
            barSet2.setValueTextSize(10f);
            dataSets.add(barSet2);        	
        }

        if(lineName3 != null) {
            BarDataSet barSet3 = new BarDataSet(arr_data3, lineName3);
            barSet3.setColor(mySetColor3); 
            barSet3.setBarSpacePercent(25f);
            barSet3.setDrawValues(true);
	        if("TIME_KNOWN_CHECKED".equals(statisticsMode)) { 
	            barSet3.setDrawValues(false);
	        } else if ("CHECKED_KNOWN_UNKNOWN".equals(statisticsMode)) {
	            barSet3.setDrawValues(false);
	        } else if ("EXAMPLE_CHECKED_KNOWN_UNKNOWN".equals(statisticsMode)) {
	            barSet3.setDrawValues(false);	            
	        }            
            barSet3.setValueTypeface(tf);
            barSet3.setValueTextSize(10f);
            dataSets.add(barSet3);        	
        }
        
        final MyChartDataValueFormatter myBarChartDataValueFormatter = new MyChartDataValueFormatter(); 
        // BarData pairs the x labels with every data set by index, which is why entries were
        // created with index i matching label i.
        BarData data = new BarData(arr_xlabel, dataSets);
        // Setting the formatter on the BarData applies it to every data set added above, so bar
        // values always use the plain number format, even in the minute modes whose axis has a
        // suffix.
        data.setValueFormatter(myBarChartDataValueFormatter);
        
        data.setValueTextSize(10f);
        data.setValueTypeface(tf);
        // With several data sets the bars for one day are grouped; this value sets the gap between
        // day groups, while each set's setBarSpacePercent(25f) controls the spacing between
        // individual bars.
        data.setGroupSpace(80f);
        data.setValueTextColor(SpecUtil.getResourceColor(R.color.MyGray2));        
        
        chart.setData(data);
        
        // Jelmagyarázat /////////////////////////////////////
        Legend myLegend = chart.getLegend();
        myLegend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        myLegend.setForm(Legend.LegendForm.SQUARE);
        myLegend.setFormSize(9f);
        myLegend.setTypeface(tf);
        myLegend.setTextSize(12f);
        myLegend.setXEntrySpace(12f);
        myLegend.setTextColor(SpecUtil.getResourceColor(R.color.MyGray2));        
             
        // ------------------------------------------------------------------------------------ ///
        // Ezt akkor kell hívni, ha a számosság az ábrán nem fér bele a telefon képébe.
        // Ha a vizsgált időtartam több mint X nap, akkor érdemes csak X napot megjeleníteni egyszerre,
        // ami maximalizálja az x tengely mentén egy oszlop vizuális szélességét.
        // Ekkor az utolsó oszlopos állapottal nyitjuk a widgetet.
        if(STATISTICS_DAYS > 14) {
        	// Only windows longer than 14 days scroll. With 60 days, 14 of the 60 bar groups are
        	// visible at once and the rest are reached by dragging.
        	chart.setVisibleXRangeMaximum(14); // Ezen beállítás szerint egyszerre max 14 oszlop jelenjen meg
        	// Asks the chart to move to x index 999; with the default 60 days the last index is
        	// 59, so this requests a position at or past the newest day.
        	chart.moveViewToX(999); // akkor ugorjon az utolsóra <---
        }
        // ------------------------------------------------------------------------------------ ///
        chart.setScaleYEnabled(false);
        
		// The chart inside the returned layout already holds its data, so the caller only needs to
		// attach the layout to a view hierarchy.
		return myLayout;
	}


	
	
	/**
	 * Same 60-day default as the bar version, so the line chart also opens scrolled to its newest
	 * point.
	 */
	public static LinearLayout getLineChartLayout(String statisticsMode, String statSubKeysAuthKey, String statAuthorTranIds, boolean showMore) throws Throwable {
		return getLineChartLayout(statisticsMode, statSubKeysAuthKey, statAuthorTranIds, showMore, 60);
	}
	
	/**
	 * Follows the same steps as the bar builder but produces LineDataSets, gives each set its own
	 * value formatter and hides sub-series values in one more mode.
	 */
	public static LinearLayout getLineChartLayout(String statisticsMode, String statSubKeysAuthKey, String statAuthorTranIds, boolean showMore, int STATISTICS_DAYS) throws Throwable {

		LinearLayout myLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_statistics_linechart);
		TextView tvw = (TextView) myLayout.findViewById(R.id.statMoreTextView);
		if(showMore == true) {
			tvw.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					try {
							MyStatisticsDialog bsd = new MyStatisticsDialog(MyUtil.curContext, statSubKeysAuthKey, statAuthorTranIds);
							bsd.show();
					} catch (Throwable e) { MyUtil.msgError(e); }
				}
			});
		} else {
			tvw.setVisibility(View.GONE);
		}
		Typeface tf = Typeface.DEFAULT;

        // Touch, drag and scale are enabled here, while the y-axis scale is switched off near the
        // end, so only horizontal zooming remains.
        LineChart chart = (LineChart) myLayout.findViewById(R.id.lineChart);
        chart.setDescription("");
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerTapEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDescriptionColor(SpecUtil.getResourceColor(R.color.MyGray2));
        chart.setExtraBottomOffset(5f);

        
        
        // Adatok előkészítése ///
        final Date todayDate = MyUtil.getOnlyDate(MyUtil.getTodayNow());

        MyVector myBasics = new MyVector(); 
        ArrayList<String> arr_xlabel = new ArrayList<String>();
        MyVector myvDaydata1 = new MyVector();
        MyVector myvDaydata2 = new MyVector();
        MyVector myvDaydata3 = new MyVector();
        // Same contract as in the bar builder: containers start empty and are filled once for
        // STATISTICS_DAYS days, oldest first.
        calculate(statisticsMode, statSubKeysAuthKey, statAuthorTranIds, STATISTICS_DAYS, todayDate, myBasics, arr_xlabel, myvDaydata1, myvDaydata2, myvDaydata3);
        
        // ---- Title ----
        String title = (String)(myBasics.get(0));
        TextView myTitleTW = (TextView) myLayout.findViewById(R.id.statTitleTextView);
        myTitleTW.setText(title);
        
        // Adatsorozatok felirata ----
        String lineName1 = (String)(myBasics.get(1));
        String lineName2 = (String)(myBasics.get(2));
        String lineName3 = (String)(myBasics.get(3));
        
        // Adatsorozatok színei ----
        int mySetColor1 = (Integer)(myBasics.get(4)); 
        // Same color fallback as the bar chart: only the two KNOWN_UNKNOWN modes supply indices 5
        // and 6.
        int mySetColor2 = SpecUtil.getResourceColor(R.color.MyBlue5);
        if(myBasics.size()-1 >= 5) {
        	mySetColor2 = (Integer)(myBasics.get(5));
        }
        int mySetColor3 = SpecUtil.getResourceColor(R.color.MyOrange5);
        if(myBasics.size()-1 >= 6) {
        	mySetColor3 = (Integer)(myBasics.get(6));
        }
        
        
        // ÉRTÉKEK  ///
        // Itt hozzuk létre az összes adatsorozatot az összes értékkel együtt
        ArrayList<Entry> arr_data1 = new ArrayList<Entry>();
        ArrayList<Entry> arr_data2 = new ArrayList<Entry>();
        ArrayList<Entry> arr_data3 = new ArrayList<Entry>();

        int countTotal;
        int countTotal2;
        int countTotal3;
        
    	// Entry(value, xIndex) places point i over label i; the three vectors share one length, so
    	// one loop fills all three lists.
    	for(int i=0; i < myvDaydata1.size() ; i++) {
    		countTotal=(Integer)myvDaydata1.get(i);
    		arr_data1.add(new Entry(countTotal, i));
    		
        	countTotal2=(Integer)myvDaydata2.get(i);
        	arr_data2.add(new Entry(countTotal2, i));
        	
        	countTotal3=(Integer)myvDaydata3.get(i);
        	arr_data3.add(new Entry(countTotal3, i));        	
        }

 		
        // ------------------------------------------------------------ //
        // KIRAJZOLÁS ------------------------------------------------- //
        // ------------------------------------------------------------ //
        
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(tf);
        xAxis.setTextSize(10f);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setGridColor(SpecUtil.getResourceColor(R.color.MyWhite2)); // Osztás vonalak színe a grafikonon
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(SpecUtil.getResourceColor(R.color.MyGray2)); // feliratok színe a tengelyen

        // The minute formatter applies only to the y-axis labels; the point values use the
        // separate plain formatter created below.
        YAxisValueFormatter myYAxisValueFormatter = new MyChartDataValueFormatter();
        if("TIME".equals(statisticsMode)) {
        	myYAxisValueFormatter = new MyChartMinuteValueFormatter();	
        } else if("TIME_KNOWN_CHECKED".equals(statisticsMode)) {
        	myYAxisValueFormatter = new MyChartMinuteValueFormatter();	
        }
        
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(tf);
        leftAxis.setTextSize(10f);
        leftAxis.setValueFormatter(myYAxisValueFormatter);
        leftAxis.setLabelCount(3, false);
        leftAxis.setGridColor(SpecUtil.getResourceColor(R.color.MyWhite2)); // Osztás vonalak színe a grafikonon
        leftAxis.setTextColor(SpecUtil.getResourceColor(R.color.MyGray2)); // feliratok színe a tengelyen
        
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(tf);
        rightAxis.setTextSize(10f);
        rightAxis.setValueFormatter(myYAxisValueFormatter);
        rightAxis.setLabelCount(3, false);
        rightAxis.setEnabled(false);
        rightAxis.setGridColor(SpecUtil.getResourceColor(R.color.MyWhite2)); // Osztás vonalak színe a grafikonon
        rightAxis.setTextColor(SpecUtil.getResourceColor(R.color.MyGray2)); // feliratok színe a tengelyen
        
        // One formatter instance is shared by all three sets; it has no per-call state beyond its
        // DecimalFormat.
        final MyChartDataValueFormatter myLineChartDataValueFormatter = new MyChartDataValueFormatter(); 
        
        // Adatsorozatok
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        
        // Each set is drawn as a cubic curve whose circles share the line color, so a series keeps
        // a single color in both the legend and the plot.
        if(lineName1 != null) {
            LineDataSet lineSet1 = new LineDataSet(arr_data1, lineName1);
            lineSet1.setLineWidth(3.5f);
            lineSet1.setCircleSize(5f);
            lineSet1.setColor(mySetColor1);
            lineSet1.setCircleColor(mySetColor1);
            lineSet1.setValueFormatter(myLineChartDataValueFormatter);
            lineSet1.setValueTypeface(tf);
            lineSet1.setValueTextSize(10f);        
            lineSet1.setDrawCubic(true);
            dataSets.add(lineSet1);        	
		}
        
        if(lineName2 != null) {
            LineDataSet lineSet2 = new LineDataSet(arr_data2, lineName2);
            lineSet2.setLineWidth(3.5f);
            lineSet2.setCircleSize(5f);
            lineSet2.setColor(mySetColor2);
            lineSet2.setCircleColor(mySetColor2);
            lineSet2.setValueFormatter(myLineChartDataValueFormatter);
            lineSet2.setValueTypeface(tf);
            lineSet2.setValueTextSize(10f);        
            lineSet2.setDrawCubic(true);
            // Unlike the bar chart, DISPLAYED_KNOWN_CHECKED also hides the sub-series values here,
            // so in every three-series mode only series 1 shows numbers.
            if("TIME_KNOWN_CHECKED".equals(statisticsMode)) {
            	lineSet2.setDrawValues(false);
            } else if("DISPLAYED_KNOWN_CHECKED".equals(statisticsMode)) {
            	lineSet2.setDrawValues(false);
            } else if("CHECKED_KNOWN_UNKNOWN".equals(statisticsMode)) {
            	lineSet2.setDrawValues(false);
            } else if("EXAMPLE_CHECKED_KNOWN_UNKNOWN".equals(statisticsMode)) {
            	lineSet2.setDrawValues(false);
            	
            }
            dataSets.add(lineSet2);
        }

        if(lineName3 != null) {
            LineDataSet lineSet3 = new LineDataSet(arr_data3, lineName3);
            lineSet3.setLineWidth(3.5f);
            lineSet3.setCircleSize(5f);
            lineSet3.setColor(mySetColor3);
            lineSet3.setCircleColor(mySetColor3);
            lineSet3.setValueFormatter(myLineChartDataValueFormatter);
            lineSet3.setValueTypeface(tf);
            lineSet3.setValueTextSize(10f);        
            lineSet3.setDrawCubic(true);
            if("TIME_KNOWN_CHECKED".equals(statisticsMode)) {
            	lineSet3.setDrawValues(false);
            } else if("DISPLAYED_KNOWN_CHECKED".equals(statisticsMode)) {
            	lineSet3.setDrawValues(false);
            } else if("CHECKED_KNOWN_UNKNOWN".equals(statisticsMode)) {
            	lineSet3.setDrawValues(false);
            } else if("EXAMPLE_CHECKED_KNOWN_UNKNOWN".equals(statisticsMode)) {
            	lineSet3.setDrawValues(false);
            }
            dataSets.add(lineSet3);
        }
        
        Legend lg = chart.getLegend();
        lg.setTextColor(SpecUtil.getResourceColor(R.color.MyGray2)); // legend felirat színe
       
        // Text size, typeface and color set on the LineData apply to every data set; the number
        // format was already set per set.
        LineData data = new LineData(arr_xlabel, dataSets);
        data.setValueTypeface(tf);
        data.setValueTextSize(10f);
        data.setValueTextColor(SpecUtil.getResourceColor(R.color.MyGray2));
        chart.setData(data);
        
        // ------------------------------------------------------------------------------------ ///
        // Ezt akkor kell hívni, ha a számosság az ábrán nem fér bele a telefon képébe.
        // Ha a vizsgált időtartam több mint X nap, akkor érdemes csak X napot megjeleníteni egyszerre,
        // ami maximalizálja az x tengely mentén egy oszlop vizuális szélességét.
        // Ekkor az utolsó oszlopos állapottal nyitjuk a widgetet.
        if(STATISTICS_DAYS > 14) {
        	// With more than 14 days the chart shows at most 14 points at once. For example, 30
        	// days gives a window covering 14 of the 30 points.
        	chart.setVisibleXRangeMaximum(14); // Ezen beállítás szerint egyszerre max 14 pont jelenjen meg
	        // The last x index is STATISTICS_DAYS-1, for example 59 for 60 days, so the view opens
	        // on today's point.
	        chart.moveViewToX(STATISTICS_DAYS-1); // akkor ugorjon az utolsóra
	    }
        // ------------------------------------------------------------------------------------ ///
        chart.setScaleYEnabled(false); // Ne lehessen függőlegesen nyújtani

        // The line chart is fully configured and filled before the layout is returned.
        return myLayout;
	}
	
	// -------------------------------------------------------------------------------
	private static void calculate(String statisticsMode, String statSubKeysAuthKey, String statAuthorTranIds, int STATISTICS_DAYS, final Date todayDate,
			          MyVector myBasics,
			          ArrayList<String> arr_xlabel,
			          MyVector myvDaydata1,
			          MyVector myvDaydata2,
			          MyVector myvDaydata3) throws Throwable {
		
			// TITLE MODE BEÁLLÍTÁS -------------------------
			// myBasics: cím, 3 adatsorozat felirat, majd az adatsorozatok színei
			
			// A cím kiegészítése a szűrővel, ha van
			String titleInter = "";
			// The filter key is appended to the title only when MyUtil.isEmpty rejects it; for
			// example, key "abc" gives a title ending in " (abc)".
			if(!MyUtil.isEmpty(statSubKeysAuthKey)) {
				titleInter = " (" + statSubKeysAuthKey + ")";
			}
			
			
			
			// Each branch appends, in order, the title, three series names (null marks a missing
			// series), then one to three colors. The builders read these by position, so changing
			// the order breaks them.
			if("TIME".equals(statisticsMode)) {
				myBasics.add(MyUtil.fordit(R.string.Time_statistics) + titleInter); 
				myBasics.add(MyUtil.fordit(R.string.Learning_time));
				// A null name here makes the builders skip series 2 and 3 entirely, although
				// calculate still fills their day vectors.
				myBasics.add(null);
				myBasics.add(null);
				myBasics.add(SpecUtil.getResourceColor(R.color.MyGreen5));
			} else if("TIME_KNOWN_CHECKED".equals(statisticsMode)) {
				myBasics.add(MyUtil.fordit(R.string.Time_statistics__detailed_) + titleInter); 
				myBasics.add(MyUtil.fordit(R.string.Learning_time));
				myBasics.add(MyUtil.fordit(R.string.Learn));
				myBasics.add(MyUtil.fordit(R.string.Check));
				myBasics.add(SpecUtil.getResourceColor(R.color.MyGreen5));
			} else if("DISPLAYED".equals(statisticsMode)) {
				// Ha mindig csak 1 oszlop, akkor már a felirat is elég az y adatsorozatnak
				myBasics.add(MyUtil.fordit(R.string.Displayed_words) + titleInter); 
				myBasics.add(MyUtil.fordit(R.string.Displayed_words));
				myBasics.add(null);
 				myBasics.add(null);
				myBasics.add(SpecUtil.getResourceColor(R.color.MyGreen4));
			} else if("DISPLAYED_KNOWN_CHECKED".equals(statisticsMode)) {
				myBasics.add(MyUtil.fordit(R.string.Word_statistics) + titleInter); 
				myBasics.add(MyUtil.fordit(R.string.Displayed));
				myBasics.add(MyUtil.fordit(R.string.Known));
				myBasics.add(MyUtil.fordit(R.string.Checked));
				myBasics.add(SpecUtil.getResourceColor(R.color.MyGreen5));
			} else if("KNOWN".equals(statisticsMode)) {
				myBasics.add(MyUtil.fordit(R.string.Known_words) + titleInter); 
				myBasics.add(MyUtil.fordit(R.string.Known_words));
				myBasics.add(null);
				myBasics.add(null);
				myBasics.add(SpecUtil.getResourceColor(R.color.MyCyan5));
			} else if("CHECKED".equals(statisticsMode)) {	
				myBasics.add(MyUtil.fordit(R.string.Checked_words) + titleInter);
				myBasics.add(MyUtil.fordit(R.string.Checked_words));
				myBasics.add(null);
				myBasics.add(null);
				myBasics.add(SpecUtil.getResourceColor(R.color.MyOrange5));
			} else if("CHECKED_KNOWN_UNKNOWN".equals(statisticsMode)) {	
				// Only this mode and EXAMPLE_CHECKED_KNOWN_UNKNOWN add seven entries, supplying
				// explicit colors for series 2 and 3.
				myBasics.add(MyUtil.fordit(R.string.Checked_words) + " (" + MyUtil.fordit(R.string.detailed)  + ")" + titleInter);
				myBasics.add(MyUtil.fordit(R.string.Checked_words));
				myBasics.add(MyUtil.fordit(R.string.Checked) + ", " + MyUtil.fordit(R.string.Known));
				myBasics.add(MyUtil.fordit(R.string.Checked) + ", " + MyUtil.fordit(R.string.Unknown));
				myBasics.add(SpecUtil.getResourceColor(R.color.MyBlue5));
				myBasics.add(SpecUtil.getResourceColor(R.color.MyOrange5));
				myBasics.add(SpecUtil.getResourceColor(R.color.MyGreen5));
			} else if("EXAMPLE_CHECKED".equals(statisticsMode)) {
				myBasics.add(MyUtil.fordit(R.string.Checking_example_sentences) + titleInter);
				myBasics.add(MyUtil.fordit(R.string.Checking_example_sentences));
				myBasics.add(null);
				myBasics.add(null);
				myBasics.add(SpecUtil.getResourceColor(R.color.MyOrange5));
			} else if("EXAMPLE_CHECKED_KNOWN_UNKNOWN".equals(statisticsMode)) {	
				myBasics.add(MyUtil.fordit(R.string.Checked_example_sentences__detailed_) + titleInter);
				myBasics.add(MyUtil.fordit(R.string.Checked_example_sentences));
				myBasics.add(MyUtil.fordit(R.string.Checked) + ", " + MyUtil.fordit(R.string.Known));
				myBasics.add(MyUtil.fordit(R.string.Checked) + ", " + MyUtil.fordit(R.string.Unknown));
				myBasics.add(SpecUtil.getResourceColor(R.color.MyBlue5));
				myBasics.add(SpecUtil.getResourceColor(R.color.MyOrange5));
				myBasics.add(SpecUtil.getResourceColor(R.color.MyGreen5));
			} 
	        	
	        // Reassigned for each day; it holds only that day's rows from the statistics query.
	        MyDataStore myDataStore;
	        
	        // ADATOK ELŐKÉSZÍTÉSE KIRAJZOLÁSRA ÉS A DÁTUMOK TENGELYFELIRATAINAK KIGYŰJTÉSE  ------------------------------  
	        for(int i = 0; i < STATISTICS_DAYS; i++) {	
	        	
	        	// Az aktuális nap statisztikái ***************************************************
	        	
	        	Date myDate = MyUtil.getDateAfterNDay(todayDate, -(STATISTICS_DAYS-i-1));
	        	// getMonth is zero-based, hence +1; month and day go through MyUtil.strZero with
	        	// width argument 2.
	        	String month = MyUtil.strZero((myDate.getMonth()+1), 2);
	        	String day = MyUtil.strZero((myDate.getDate()), 2);
	        	// Labels hold only month and day, so in a window longer than a year two days could
	        	// share the same label text.
	        	final String xlabel2 = month + "." + day;
	        	arr_xlabel.add(xlabel2);
	        	
	        	
	        	// The query runs once per day, so a 60-day chart makes 60 calls, each filtered by
	        	// the same sub key and id list.
	        	myDataStore = AppUtil.getSysDataDb().getLearnStats(myDate, statSubKeysAuthKey, statAuthorTranIds);
	        			
	        	// Adatok összegzése (adatbázisból több sorból)  ///
	        	float temp_countTotal = 0f;
	        	float temp_countTotal2 = 0f;
	        	float temp_countTotal3 = 0f;
	        	
	        	// A day with no rows skips this loop and records 0 for all three series, so every
	        	// day still gets a bar or point.
	        	for(int j = 0; j < myDataStore.getRowCount(); j++) {

	        		if("TIME".equals(statisticsMode)) {
        				// Seconds are divided by 60 per row and summed as float, truncating only
        				// once at the end. For example, two rows of 90 seconds give 1.5 + 1.5 =
        				// 3.0, stored as 3, whereas truncating per row would give 2.
        				temp_countTotal += (MyUtil.isNull(myDataStore.getIntegerValueAt(j, "day_time_sec"), 0) / 60f);
        				// Unused series stay at 0 so that all three vectors keep equal length for
        				// the entry loops in the builders.
        				temp_countTotal2 += 0;
        				temp_countTotal3 += 0;		        				
		        	} else if("TIME_KNOWN_CHECKED".equals(statisticsMode)) {
        				temp_countTotal += (MyUtil.isNull(myDataStore.getIntegerValueAt(j, "day_time_sec"), 0) / 60f);
        				temp_countTotal2 += (MyUtil.isNull(myDataStore.getIntegerValueAt(j, "day_time_sec_learn"), 0) / 60f);
        				temp_countTotal3 += (MyUtil.isNull(myDataStore.getIntegerValueAt(j, "day_time_sec_check"), 0) / 60f);			        				
		            } else if("DISPLAYED".equals(statisticsMode)) {
        				temp_countTotal += MyUtil.isNull(myDataStore.getIntegerValueAt(j, "day_displayed_count"), 0);
        				temp_countTotal2 += 0;
        				temp_countTotal3 += 0;
		        	} else if("DISPLAYED_KNOWN_CHECKED".equals(statisticsMode)) {
        				temp_countTotal += MyUtil.isNull(myDataStore.getIntegerValueAt(j, "day_displayed_count"), 0);
		                temp_countTotal2 += MyUtil.isNull(myDataStore.getIntegerValueAt(j, "day_known_count_ok"), 0);
		                temp_countTotal3 += MyUtil.isNull(myDataStore.getIntegerValueAt(j, "day_checked_count_ok"), 0);
					} else if("KNOWN".equals(statisticsMode)) {
						temp_countTotal += MyUtil.isNull(myDataStore.getIntegerValueAt(j, "day_known_count_ok"), 0);
        				temp_countTotal2 += 0;
        				temp_countTotal3 += 0;
					} else if("CHECKED".equals(statisticsMode)) {
						temp_countTotal += MyUtil.isNull(myDataStore.getIntegerValueAt(j, "day_checked_count_ok"), 0);
        				temp_countTotal2 += 0;
        				temp_countTotal3 += 0;
					} else if("CHECKED_KNOWN_UNKNOWN".equals(statisticsMode)) {
						temp_countTotal += MyUtil.isNull(myDataStore.getIntegerValueAt(j, "day_checked_count"), 0);
						temp_countTotal2 += MyUtil.isNull(myDataStore.getIntegerValueAt(j, "day_checked_count_ok"), 0);
						temp_countTotal3 += MyUtil.isNull(myDataStore.getIntegerValueAt(j, "day_checked_count_notok"), 0);
					} else if("EXAMPLE_CHECKED".equals(statisticsMode)) {		
						temp_countTotal += MyUtil.isNull(myDataStore.getIntegerValueAt(j, "day_example_checked_count_ok"), 0);
        				temp_countTotal2 += 0;
        				temp_countTotal3 += 0;
					} else if("EXAMPLE_CHECKED_KNOWN_UNKNOWN".equals(statisticsMode)) {
						temp_countTotal += MyUtil.isNull(myDataStore.getIntegerValueAt(j, "day_example_checked_count"), 0);
        				temp_countTotal2 += MyUtil.isNull(myDataStore.getIntegerValueAt(j, "day_example_checked_count_ok"), 0);
        				temp_countTotal3 += MyUtil.isNull(myDataStore.getIntegerValueAt(j, "day_example_checked_count_notok"), 0);
					} else {
        				// An unrecognized mode sums nothing, giving zeros for every day, but it
        				// also leaves myBasics empty, which the builders index unconditionally.
        				temp_countTotal += 0;
        				temp_countTotal2 += 0;
        				temp_countTotal3 += 0;
					}

	        	}					
	        	
				// The cast truncates toward zero, so 250 seconds of total time, which is 4.17
				// minutes, is stored and drawn as 4.
				myvDaydata1.add((int) temp_countTotal);
				myvDaydata2.add((int) temp_countTotal2);
				myvDaydata3.add((int) temp_countTotal3);
				
	        }
		
			
	}

	// ----------------------------------------------------
	//
	// Helper stuff
	//
	// ----------------------------------------------------
	/*
	 * Formatter for the Y axis labels and the data point values
	 */
	public static class MyChartDataValueFormatter implements YAxisValueFormatter, ValueFormatter {
	
	      
	    /**
	     * Built once per formatter instance and reused for every axis label and value label.
	     */
	    private DecimalFormat mFormat;
	    public MyChartDataValueFormatter() {
	          // The pattern groups digits by three and shows no fraction digits, with at least one
	          // digit. DecimalFormat rounds half-even, so 1234.7 becomes "1,235" and 2.5 becomes
	          // "2"; the grouping separator comes from the default locale.
	          mFormat = new DecimalFormat("###,###,###,##0");
	    }
	
	    @Override
	    public String getFormattedValue(float value, YAxis yAxis) { // <-- Az Y tengelyfeliratok generálása
	          // Used for y-axis labels; these can be fractional positions chosen by the chart, and
	          // they are rounded by the pattern.
	          return mFormat.format(value);
	    }
	
	    @Override
	    public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) { // <-- interface ValueFormatter megvalósítása
	          // Used for per-entry value labels; calculate already produced whole numbers, so only
	          // grouping is visible here.
	          return mFormat.format(value);
	    }
	   
	}

	/**
	 * Same number format, plus a translated minute suffix, used only for the y axis in the two
	 * time modes.
	 */
	public static class MyChartMinuteValueFormatter implements YAxisValueFormatter, ValueFormatter {
	
	      
	    private DecimalFormat mFormat;
	    public MyChartMinuteValueFormatter() {
	          mFormat = new DecimalFormat("###,###,###,##0");
	    }
	
	    @Override
	    public String getFormattedValue(float value, YAxis yAxis) { // <-- Az Y tengelyfeliratok generálása
	          // The suffix text is looked up through MyUtil.fordit on each call, so every label
	          // repeats that resource lookup.
	          return mFormat.format(value)+" " + MyUtil.fordit(R.string.Min_);
	    }
	
	    @Override
	    public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) { // <-- interface ValueFormatter megvalósítása
	          return mFormat.format(value)+" " + MyUtil.fordit(R.string.Min_);
	    }
	   
	}	
}
