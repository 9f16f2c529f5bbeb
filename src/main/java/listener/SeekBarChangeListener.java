/*
 * Mirrors each SeekBar's progress into the TextView mapped to it, showing "X" at 0 and the number
 * otherwise, for example "7" at 7. Touch start and stop are ignored.
 */
package listener;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;

public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener{

    HashMap<SeekBar, TextView> map = new HashMap<>();

    public SeekBarChangeListener(HashMap<SeekBar,TextView> map){
        this.map=map;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every SeekBar this listener is attached to must be a key in the map, or txt is null.
        TextView txt= map.get(seekBar);
        if(seekBar.getProgress()==0){
            txt.setText("X");
            return;
        }
        txt.setText(String.valueOf(seekBar.getProgress()));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
