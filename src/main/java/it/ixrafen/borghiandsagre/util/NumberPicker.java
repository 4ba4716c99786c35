/*
 * Compound view whose value lives in valore and is shown in testoValore: both buttons change it
 * only through cambia, which updates the text and then notifies the single optional listener.
 */
package it.ixrafen.borghiandsagre.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Quantity picker of the purchase page: a "-" button, the value and a "+" button (children 0, 1
 * and 2). Starts at 1 and never goes below 1; the listener is called after each change.
 */
public class NumberPicker extends LinearLayout {

	public static interface OnClickedListener {
		void onClicked();
	}

	private int valore = 1;
	private TextView testoValore;
	private OnClickedListener onClickedListener;

	public NumberPicker(Context context) {
		// Construction from code passes no attributes to the XML constructor, which builds the
		// three children.
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		Button meno = new Button(context);
		meno.setText("-");
		meno.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// At 1 the tap is ignored and the listener is not called.
				if (valore > 1) {
					cambia(valore - 1);
				}
			}
		});

		testoValore = new TextView(context);
		testoValore.setText(String.valueOf(valore));

		Button piu = new Button(context);
		piu.setText("+");
		piu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// There is no upper bound on the value.
				cambia(valore + 1);
			}
		});

		addView(meno);
		addView(testoValore);
		addView(piu);
	}

	/**
	 * The text is updated before the listener runs, so a listener that calls getValue sees the new
	 * value, for example 2 after one tap on + from the start.
	 */
	private void cambia(int nuovo) {
		valore = nuovo;
		testoValore.setText(String.valueOf(valore));
		if (onClickedListener != null) {
			onClickedListener.onClicked();
		}
	}

	public int getValue() {
		return valore;
	}

	/**
	 * Holds one listener; a later call replaces it and null stops the notifications. The starting
	 * value 1 never triggers it.
	 */
	public void setOnClickedListener(OnClickedListener onClickedListener) {
		this.onClickedListener = onClickedListener;
	}
}
