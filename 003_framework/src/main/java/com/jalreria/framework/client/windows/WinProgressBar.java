package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.widgets.CXHLayout;
import com.jalreria.framework.shared.CxfCountHashMap;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.Progressbar;

/**
 * Display a progressBar
 */
public class WinProgressBar extends CxfWindow {

	/**
	 * Instance
	 */
	private static WinProgressBar theInstance;
	
	/**
	 * Progress bar
	 */
	private Progressbar pb;
	
	/**
	 * Label with value
	 */
	private Label lbValue;
	
	/**
	 * Max value
	 */
	private int maxValue;
	
	/**
	 * Current value
	 */
	private int currentValue;
	
	/**
	 * Detail
	 */
	private String strDetail;
	
	/**
	 * Set when the current value has been read
	 */
	private boolean flagValueUsed;
	
	/**
	 * Nb errors
	 */
	private int nbErrors;
	
	/**
	 * Counters
	 */
	private CxfCountHashMap count;
	
	/**
	 * Constructor
	 */
	private WinProgressBar(final int p_maxValue) {
		// When the maximum is 0, every positive value is clamped to it and the bar shows 100%.
		this.maxValue = p_maxValue;
		this.count = new CxfCountHashMap();
		//
		// Window properties
		//
		setBodyStyle("cx-windowBodyProgress");
		setBodyColor("white");
		setWidth(420);
		setHeight(80);
		setShowHeader(false);
		setShowEdges(false);
		setCanDragResize(false);
		setShowResizeBar(false);
		setShowCloseButton(false);
		setShowMinimizeButton(false);
		setShowMaximizeButton(false);
		setShowTitle(false);
		setIsModal(false);
		setDismissOnEscape(false);
		setDismissOnOutsideClick(false);
		//
		// Create progress bar
		//
		pb = new Progressbar();
		pb.setHeight(25);
		pb.setWidth("*");
		pb.setVisible(true);
		//
		// Create label
		//
		lbValue = new Label();
		lbValue.setHeight(20);
		lbValue.setAlign(Alignment.CENTER);
		//
		// Add layout
		//
		addItem(lbValue);
		CXHLayout hLayout = new CXHLayout(new Canvas[] { pb });
		hLayout.setPadding(10);
		addItem(hLayout);
		//
		// Initialize
		//
		currentValue = 0;
		nbErrors = 0;
		// This fills the label as "0 / max" before the window is shown.
		_setValue(currentValue);
		//
		// Show message
		//
		show();
		// 
		// Center
		//
		centerInPage();
	}

	/**
	 * Set max
	 */
	private void _setMax(final int p_value) {
		maxValue = p_value;
	}
	
	/**
	 * Set detail
	 */
	private void _setDetail(final String p_value) {
		strDetail = p_value;
	}
	
	/**
	 * Set value
	 */
	private void _setValue(final int p_value) {
		// The value is clamped to 0..maxValue, so currentValue never leaves that range. For
		// example, 250 of 1000 gives 25%.
		if (p_value <= 0) {
			currentValue = 0;
			pb.setPercentDone(0);
		} else if (p_value >= maxValue) {
			currentValue = maxValue;
			pb.setPercentDone(100);
		} else {
			currentValue = p_value;
			// This is integer division, so 999 of 1000 shows 99%, not 100%. The product can
			// overflow when p_value goes above about 21 million.
			pb.setPercentDone((p_value * 100) / maxValue);
		}
		StringBuilder sb = new StringBuilder();
		sb.append(currentValue).append(" / ").append(maxValue);
		if (strDetail != null && strDetail.trim().length() > 0) {
			sb.append("<br>").append(strDetail);
		}
		lbValue.setContents(sb.toString());
		// Each new value clears the read flag, so a caller can tell whether the latest value has
		// been read.
		flagValueUsed = false;
	}
	
	/**
	 * Increment value
	 */
	private void _increment() {
		_setValue(currentValue + 1);
	}
	
	/**
	 * Increment value and errors
	 */
	private void _incrementWithError() {
		_setValue(currentValue + 1);
		// An error still moves the bar forward by one step.
		nbErrors++;
	}
	
	/**
	 * Get nb errors
	 */
	private int _getNbErrors() {
		return nbErrors;
	}
	
	/**
	 * Get value and used
	 */
	private int _getValueAndMarkAsUsed() {
		flagValueUsed = true;
		return currentValue;
	}
	
	/**
	 * Getter
	 */
	private boolean _isValueUsed() {
		return flagValueUsed;
	}
	
	/**
	 * Getter
	 */
	private boolean _isDone() {
		// A value equal to the maximum counts as done, and clamping keeps it from going higher.
		if (currentValue >= maxValue) return true;
		return false;
	}
	
	/**
	 * Increment counters
	 */
	private void _incrementCounter(final String p_value) {
		count.addKey(p_value);
	}
	
	/**
	 * Get counter
	 */
	private Integer _getCounter(final String p_value) {
		return count.getKey(p_value);
	}
	
	
	/**
	 * Start a new progress bar
	 */
	public static void start(int p_max) {
		// Only one progress bar exists at a time, and starting again drops the previous one with
		// its counters and errors.
		if (theInstance != null) theInstance.destroy();
		theInstance = new WinProgressBar(p_max);
	}
	
	/**
	 * Start a new progress bar
	 */
	public static void start() {
		if (theInstance != null) theInstance.destroy();
		// With no maximum given, a large default is used so that the bar barely moves and mostly
		// the count is shown.
		theInstance = new WinProgressBar(1000000);
	}
	
	/**
	 * End the progress bar
	 */
	public static void end() {
		if (theInstance != null) {
			theInstance.destroy();
			theInstance = null;
		}
	}
	
	/**
	 * Increment value
	 */
	public static void increment() {
		if (theInstance != null) {
			theInstance._increment();
		}
	}
	
	/**
	 * Increment value and errors
	 */
	public static void incrementWithError() {
		if (theInstance != null) {
			theInstance._incrementWithError();
		}
	}
	
	/**
	 * Get nb errors
	 */
	public static int getNbErrors() {
		if (theInstance != null) {
			return theInstance._getNbErrors();
		}
		return 0;
	}
	
	/**
	 * Get and mark as used
	 */
	public static int getValueAndMarkAsUsed() {
		if (theInstance != null) {
			return theInstance._getValueAndMarkAsUsed();
		}
		return 0;
	}
	
	/**
	 * Is value used
	 */
	public static boolean isValueUsed() {
		if (theInstance != null) {
			return theInstance._isValueUsed();
		}
		return false;
	}

	/**
	 * is the counter completed
	 */
	public static boolean isDone() {
		if (theInstance != null) {
			if(!theInstance._isDone()) return false;
		}
		// With no bar running, the work counts as done, so waiting loops end.
		return true;
	}
	
	/**
	 * Set value
	 */
	public static void setValue(final int p_max) {
		if (theInstance != null) {
			theInstance._setValue(p_max);
		}
	}
		
	/**
	 * Set max
	 */
	public static void setMax(final int p_max) {
		if (theInstance != null) {
			// The bar and label keep their old display until the next setValue or increment.
			theInstance._setMax(p_max);
		}
	}
	
	/**
	 * Set detail
	 */
	public static void setDetail(final String p_max) {
		if (theInstance != null) {
			// The new detail shows up only on the next value update.
			theInstance._setDetail(p_max);
		}
	}
	
	/**
	 * Increment a counter
	 */
	public static void incrementCounter(final String p_counter) {
		if (theInstance != null) {
			theInstance._incrementCounter(p_counter);
		}
	}

	/**
	 * Get a counter
	 * Returns 0 when no progress bar is running
	 */
	public static Integer getCounter(final String p_counter) {
		if (theInstance != null) {
			return theInstance._getCounter(p_counter);
		}
		// With no bar running this gives 0, which is never null.
		return 0;
	}
	

}
