/*
 * Shows a row of up to four tappable cells, each with an icon above a title, filled from a list of
 * MenuCell entries, and reports the tapped cell's id to one listener. Every constructor inflates
 * the same layout through iniComponent, which routes clicks on all four TextViews to this view's
 * onClick. setMenu binds list entries to cells by position. onClick maps the tapped view back to
 * that same position in the stored list, so list order decides which id each cell reports. Taps
 * that arrive before any setMenu call are ignored.
 */
package com.talderex.radio.component.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talderex.radio.R;

import java.util.List;

public class MenuDialogItem extends RelativeLayout implements View.OnClickListener {
    private OnMenuClickedListener onMenuClickedListener;
    /**
     * Index 0 to 3 of this list pairs with tvOne to tvFour. It is assigned only by setMenu.
     */
    private List<MenuCell> menuCellList;
    private TextView tvOne;
    private TextView tvTwo;
    private TextView tvThree;
    private TextView tvFour;
    /**
     * Kept so setMenu can resolve drawables through ContextCompat.
     */
    private Context context;

    public MenuDialogItem(Context context) {
        super(context);
        iniComponent(context);
    }

    public MenuDialogItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniComponent(context);
    }

    public MenuDialogItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniComponent(context);
    }

    /**
     * The context is cast to Activity to get its LayoutInflater, so these views must be built with
     * an Activity context.
     */
    private void iniComponent(Context context){
        this.context = context;
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_menu_item, null, false);

        tvOne = (TextView)contentView.findViewById(R.id.tvOne);
        tvTwo = (TextView)contentView.findViewById(R.id.tvTwo);
        tvThree = (TextView)contentView.findViewById(R.id.tvThree);
        tvFour = (TextView)contentView.findViewById(R.id.tvFour);

        tvOne.setOnClickListener(this);
        tvTwo.setOnClickListener(this);
        tvThree.setOnClickListener(this);
        tvFour.setOnClickListener(this);

        // The inflated row is attached at full width and its own height, because it was inflated
        // without a parent.
        LayoutParams addedParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(contentView, addedParams);
    }

    @Override
    public void onClick(View view) {
        // No menu bound yet, so the tap has no id to report.
        if(menuCellList == null){ return;}
        switch (view.getId()) {
            case R.id.tvOne:
                if(onMenuClickedListener != null){
                    // Cell position picks the list index: tapping tvThree reports
                    // menuCellList.get(2).id.
                    onMenuClickedListener.onClicked(menuCellList.get(0).id);
                }
                break;
            case R.id.tvTwo:
                if(onMenuClickedListener != null){
                    onMenuClickedListener.onClicked(menuCellList.get(1).id);
                }
                break;
            case R.id.tvThree:
                if(onMenuClickedListener != null){
                    onMenuClickedListener.onClicked(menuCellList.get(2).id);
                }
                break;
            case R.id.tvFour:
                if(onMenuClickedListener != null){
                    onMenuClickedListener.onClicked(menuCellList.get(3).id);
                }
                break;
        }
    }

    /**
     * A null list keeps the previous menu. The list is held by reference and read again on each
     * tap. Entries after the fourth are resolved but not shown, and cells past the list's size
     * are hidden but keep their place in the row.
     */
    public void setMenu(List<MenuCell> menuCellList){
        if(menuCellList == null){return;}
        this.menuCellList = menuCellList;

        // Each entry's title and icon are resolved by resource id, then index i selects the cell.
        // For a list of size 2, tvOne and tvTwo are filled and made visible.
        int size = menuCellList.size();
        for(int i=0; i< size; i++){
            MenuCell cell = menuCellList.get(i);
            String title = getResources().getString(cell.titleResourceId);
            Drawable drawable = ContextCompat.getDrawable(context, cell.drawableResourceId);
            switch (i) {
                case 0:
                    tvOne.setVisibility(View.VISIBLE);
                    tvOne.setText(title);
                    // The drawable goes in the top slot, so the icon sits above the title.
                    tvOne.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    break;
                case 1:
                    tvTwo.setVisibility(View.VISIBLE);
                    tvTwo.setText(title);
                    tvTwo.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    break;
                case 2:
                    tvThree.setVisibility(View.VISIBLE);
                    tvThree.setText(title);
                    tvThree.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    break;
                case 3:
                    tvFour.setVisibility(View.VISIBLE);
                    tvFour.setText(title);
                    tvFour.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    break;
            }
        }
        // INVISIBLE rather than GONE, so a two-item menu still reserves space for cells three and
        // four and the row's layout does not shift.
        if(size < 1){ tvOne.setVisibility(View.INVISIBLE);}
        if(size < 2){ tvTwo.setVisibility(View.INVISIBLE);}
        if(size < 3){ tvThree.setVisibility(View.INVISIBLE);}
        if(size < 4){ tvFour.setVisibility(View.INVISIBLE);}
    }

    /**
     * Receives the id of the MenuCell whose cell was tapped.
     */
    public interface OnMenuClickedListener {
        void onClicked(int id);
    }

    public void setOnMenuClickedListener(OnMenuClickedListener onMenuClickedListener) {
        this.onMenuClickedListener = onMenuClickedListener;
    }
}
