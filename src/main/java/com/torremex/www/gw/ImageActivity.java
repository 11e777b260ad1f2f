package com.torremex.www.gw;

import android.os.Bundle;
import android.widget.ImageView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.picasso.Picasso;

/**
 * A product's image (extra ImageURL) at full width under a toolbar titled Title; the image is the
 * shared element "image" of the product screen's transition.
 */
public class ImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        toolbar = findViewById(R.id.toolbar);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0, getIntent().getStringExtra("Title"));
        // Returns through the transition when opened with one (not from checkout); else finishes.
        toolbar.setNavigationOnClickListener(v -> supportFinishAfterTransition());
        String url = getIntent().getStringExtra("ImageURL");
        ImageView image = findViewById(R.id.image);
        if (url != null && !url.isEmpty())
            Picasso.get().load(url).placeholder(R.drawable.long_place_holder).into(image);
        else
            image.setImageResource(R.drawable.long_place_holder);
    }
}
