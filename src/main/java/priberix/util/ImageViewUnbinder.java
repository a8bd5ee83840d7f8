/*
 * Collects image views, then clears each one's bitmap in one pass and forgets them all, so the
 * list can be filled again.
 */
package priberix.util;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageViewUnbinder
{
    protected List<ImageView>   views    = new ArrayList<ImageView>();

    public void register(ImageView imageView)
    {
        this.views.add(imageView);
    }

    public void unbind()
    {
        for (int i = 0; i < this.views.size(); i++)
        {
            ImageView imageView = views.get(i);
            // Null entries can be registered and are skipped.
            if (imageView == null)
                continue;

            imageView.setImageBitmap(null);

        }

        this.views.clear();
    }

}
