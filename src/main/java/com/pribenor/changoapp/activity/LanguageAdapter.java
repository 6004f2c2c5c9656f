/*
 * Adapts a list of SupportLanguage entries for a spinner, showing each entry's name with its flag
 * in both the closed view and the drop-down rows. The flag is first looked for as a file under
 * Utils.getAppRootFolder() named by getFlagUrl. If that file does not exist, it is requested from
 * a remote flags folder under the same name. Both cases go through loadImage, which uses the
 * shared ImageLoader with memory and disk caching and a listener that fades each URI in only on
 * its first load.
 */
package com.pribenor.changoapp.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.mobileentity.SupportLanguage;
import com.pribenor.changoapp.util.Utils;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LanguageAdapter extends ArrayAdapter<SupportLanguage>{
	protected static final String TAG = "";
	private Context context;
	/**
	 * The list is kept here so the view methods can read SupportLanguage items by position.
	 */
	private List<SupportLanguage> supportLanguage;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private AnimateFirstDisplayListener animateFirstListener;

	public LanguageAdapter(Context context, int textviewid, List<SupportLanguage> supportLanguage) {
		super(context, textviewid, supportLanguage);
		this.context = context;
		this.supportLanguage = supportLanguage;
		//For image loader load Dynamic Image
		imageLoader = ImageLoader.getInstance();
		// Unlike CommonBaseActivity, these options cache in memory and on disk, so a remote flag
		// is downloaded once and then served from the cache.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.poi_sample_image) // resource or drawable
		.showImageForEmptyUri(R.drawable.poi_sample_image) // resource or drawable
		.showImageOnFail(R.drawable.poi_sample_image) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		// for dynamic image load animation
		animateFirstListener = new AnimateFirstDisplayListener();

	}
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView must come from the same layout, because the RelativeLayout cast
		// and the id lookups assume it.
		RelativeLayout v = (RelativeLayout) convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent drops the layout params of the layout's root.
			v = (RelativeLayout) vi.inflate(R.layout.nested_language_spinner_view, null);
		}
		ImageView countryFalg = (ImageView)v.findViewById(R.id.languagePhoto);
		TextView languageName = (TextView)v.findViewById(R.id.languageName);
		SupportLanguage nestedLanguage = supportLanguage.get(position);
		languageName.setText(nestedLanguage.getLanguageName());
		// Only the drop-down rows force black text; getView keeps the color set in the layout.
		languageName.setTextColor(context.getResources().getColor(R.color.black));
		// The local path is the root folder, a separator, then the flag name; for example a flag
		// name of fr.png is looked for as root/fr.png before falling back to the remote folder.
		File file = new File(Utils.getAppRootFolder()+java.io.File.separator+nestedLanguage.getFlagUrl());
		if(file.exists()) {
			loadImage("file://" + file.getPath(), countryFalg,false);
		}else {
			loadImage("http://app-server.example/images/flags/"+nestedLanguage.getFlagUrl(), countryFalg,true);
		}
		return v;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout v = (RelativeLayout) convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = (RelativeLayout) vi.inflate(R.layout.nested_language_spinner_view, null);
		}
		ImageView countryFalg = (ImageView)v.findViewById(R.id.languagePhoto);
		TextView languageName = (TextView)v.findViewById(R.id.languageName);
		SupportLanguage nestedLanguage = supportLanguage.get(position);
		languageName.setText(nestedLanguage.getLanguageName());
		File file = new File(Utils.getAppRootFolder()+java.io.File.separator+nestedLanguage.getFlagUrl());
		if(file.exists()) {
			loadImage("file://" + file.getPath(), countryFalg,false);
		}else {
			loadImage("http://app-server.example/images/flags/"+nestedLanguage.getFlagUrl(), countryFalg,true);
		}
		return v;
	}
	/**
	 * Exceptions thrown directly by displayImage are swallowed, so the view keeps whatever image
	 * it had. Failures reported later by the loader show the fail placeholder from options
	 * instead.
	 */
	public void loadImage(String path,ImageView imageView,boolean ifOnline) {
		try {
			imageLoader.displayImage(path,imageView,options, animateFirstListener);
		} catch (Exception e) {
			// image loading failures are ignored
		}
	}
	/**
	 * This is a non-static inner class held per adapter, so each adapter tracks its own set of
	 * URIs that have already faded in.
	 */
	class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
