/*
 * Spinner that keeps its own array of entry strings, which callers read back and which grows by
 * value. A touch that ends sets userSelecting, and while it is true the overridden setSelection
 * calls the item listener directly. Callers tell user choices from programmatic ones through
 * isUserSelecting, and only setvonUser(false) clears it again. selectValue picks an entry by
 * trimmed text and appends the value when it is missing.
 */
package de.prirarex.fbgeichstaett;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class WFSpinner extends Spinner {
    
    private  boolean userSelecting = false;
    private Context spinnerContext = this.getContext();
	private String[] values;

    public WFSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

   private void setItems(String[] eintraege)
   {
      values   = eintraege;

        ArrayAdapter<String>  adapter = new ArrayAdapter<String>(
                spinnerContext, android.R.layout.simple_spinner_item, this.values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);

   }

	public void setupItems( String[] eintraege) {

        // The listener returns false, so the spinner still handles the touch itself and opens its
        // dropdown.
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The user selected the spinner
                    setvonUser(true);
                    v.performClick();
                }
                return false;
            }
        });

        if (eintraege != null) {
            setItems(eintraege);
        }
    }

    public  boolean isUserSelecting(){
        return userSelecting;
    }

    /**
     * values must already be set through setupItems. When several entries match, the loop keeps
     * the last one; a missing value such as 3.5m in a list of four entries is appended as the
     * fifth and selected at index 4.
     */
    public void selectValue(String wert) {

        if (wert != null) {
            Log.d("WF-Spinner", "wert =  "+wert);
            boolean gefunden=false;
            int position=0;

            for (int i = 0; i < values.length; i++) {
                if (values[i].trim().equals(wert.trim())) {
                    Log.d("WF-Spinner", "gefunden bei " + i +" "+ values[i]);
                            position = i;
                    gefunden=true;
                }
            }
            if (gefunden) {
                setSelection(position);
                Log.d("WF-Spinner", "Setze Spinner auf "+ values[position]);
            } else {
          // Bereite ein neues Array vor
                Log.d("WF-Spinner", "Wert nicht gefunden");
                String[] neu= new String[values.length+1];
                for (int i= 0; i < values.length; i++)
                {
                    neu[i] = values[i];
                }

                neu[values.length]=wert;
                values = neu;

                this.setItems(neu);

                setSelection(values.length-1);

                Log.d("WF-Spinner", "Setze Spinner auf "+ values[values.length-1]);
            }
        }
    }

		public String[] getSpinnerwerte() {
			return values;
		}

    @Override
    public void setSelection(int position) {
	    Log.d("WF-Spinner", "angepaßtes set selection");
        super.setSelection(position);



	    if (userSelecting) {
		    // getOnItemSelectedListener must return a listener whenever userSelecting is true.
		    this.getOnItemSelectedListener().onItemSelected(this,
				    this.getSelectedView(),
				    position,
				    this.getSelectedItemId());
	    }
    }

	public void setSpinnerwerte(String[] values) {
		this.values = values;
	}

	public void setvonUser(boolean userSelecting) {
		this.userSelecting = userSelecting;
	}
}
