/*
 * Lays two door images over the camera preview. openDoors slides them away and hides them,
 * showDoors brings them back without animation, and areDoorsVisible reports whether both doors are
 * shown.
 */
package com.dji.video.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dji.video.R;

/**
 * RelativeLayout used to implement start/stop camera animation.
 */
public class CameraAnimRL extends RelativeLayout
{

    ImageView leftDoor, rightDoor;
    Context context;

    public CameraAnimRL(Context context, AttributeSet attrs)
    {

        super(context, attrs);
        // Inflates the layout into this view itself, so the door ids are found among its own
        // children.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_preview_anim, this);
        leftDoor = (ImageView) findViewById(R.id.left_door);
        rightDoor = (ImageView) findViewById(R.id.right_door);
        this.context = context;
    }

    public void openDoors()
    {
        Animation animLeft = AnimationUtils.loadAnimation(context, R.anim.camera_left_out);
        leftDoor.startAnimation(animLeft);
        // Hidden right after its animation starts, so the door stays gone once the animation ends;
        // the framework still draws a child while its animation runs.
        leftDoor.setVisibility(View.INVISIBLE);
        Animation animRight = AnimationUtils.loadAnimation(context, R.anim.camera_right_out);
        rightDoor.startAnimation(animRight);
        rightDoor.setVisibility(View.INVISIBLE);
    }

    public void showDoors()
    {
        leftDoor.setVisibility(View.VISIBLE);
        rightDoor.setVisibility(View.VISIBLE);
    }

    public boolean areDoorsVisible()
    {
        // Returns false as soon as openDoors has run, even while the doors are still sliding.
        return leftDoor.getVisibility() == View.VISIBLE && rightDoor.getVisibility() == View.VISIBLE;
    }
}
