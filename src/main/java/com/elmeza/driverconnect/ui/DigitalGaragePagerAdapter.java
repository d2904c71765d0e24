/*
 * Pager adapter that turns each slide bean into a full-page ImageView whose URL Picasso loads. The
 * view itself is the page key, so instantiateItem returns it, isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.elmeza.driverconnect.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.network.legacy.SlideImageUrlsBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One page a slide image, which Picasso loads over a placeholder.
 */
public class DigitalGaragePagerAdapter extends PagerAdapter {
	private final Context mContext;
	private final List<SlideImageUrlsBean> mSlides;

	/**
	 * @param slides Null for none.
	 */
	public DigitalGaragePagerAdapter(Context context, List<SlideImageUrlsBean> slides) {
		mContext = context;
		mSlides = slides;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so instantiateItem is never asked for a position in
		// it.
		return mSlides == null ? 0 : mSlides.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		// The placeholder is set as the background, so it shows behind the view until Picasso has
		// drawn the image on top.
		image.setBackgroundResource(R.drawable.placeholder);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Picasso.get().load(mSlides.get(position).getImageUrl()).into(image);
		// The page must be added to the container here, since the pager only receives the returned
		// key.
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
