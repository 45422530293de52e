/*
 * Holds a parsed VAST creative (media, config, end card, tracking and metadata) and prepares its
 * files before display. prepare downloads the video into the file cache unless the ad is VPAID or
 * streaming, then the optional close icon, and reports failures to error tracking URLs.
 * setVastAdTagUri counts wrapper hops so callers can stop once the depth passes two. setEndCard
 * merges tracking URLs when several companions arrive. Metadata setters are protected, so only
 * subclasses or this package fill them in.
 */
package com.cysalor.internal.ads.types.vast;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.ads.types.vast.model.VastAdConfig;
import com.cysalor.internal.ads.types.vast.model.VastAdMedia;
import com.cysalor.internal.ads.types.vast.model.VastMediaResource;
import com.cysalor.internal.ads.types.vast.model.VastTrackingEvents;
import com.cysalor.internal.statistics.StatisticsReporter;
import com.cysalor.internal.ui.FileCache;
import com.cysalor.internal.ui.FileDownloader;
import com.cysalor.internal.device.RandomStrings;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * VAST implementation.
 *
 */
public abstract class VastAd extends Creative implements Serializable {
	
	private VastMediaResource mVideoParams;
	private VastAdConfig mAdParams;
	private VastAdMedia mEndCard;
	
	/**
	 * Set by downloadVideo to the cache path on success and to null on failure.
	 */
	private String mVideoLocalUri;
	/**
	 * Set only after the close icon downloads successfully.
	 */
	private String mCloseIconLocalPath;
	private boolean mIsSkipable = false;
	private long mSkipableOffset = 0;
	private String mTitle;
	private String mSystem;
	private String mDescription;
	private String mAdvertiserName;
	private long mDuration = 0;
	private long mStartOffset = 0;
	/**
	 * A final list: addProgressOffsets appends to it, and getProgressOffsets returns this same
	 * list, not a copy.
	 */
	private final List<Long> mProgressOffsets = new ArrayList<Long>();
	private String mVideoClickThrough = "";
	private String mVpaidParams;
	private boolean mIsVpaidCreative = false;
	private VastTrackingEvents mEvents;
	private String mVastAdTagUri;
	/**
	 * Each setVastAdTagUri call increments this; isWrapperLimitExceeded turns true from the third
	 * call.
	 */
	private int mWrapperLevel = 0;
	private final static int mMaxWrapperLevel = 2;
	private String mVideoWebUrl;
	
	@Override
	public long getCloseDelay() {
		// Returns zero while no config is set.
		return getAdParams() != null ? getAdParams().closeDelay : 0;
	}
	
	public VastMediaResource getVideoParams() {
		return mVideoParams;
	}
	
	public void setVideoParams(VastMediaResource videoParams) {
		mVideoParams = videoParams;
	}
	
	public VastAdConfig getAdParams() {
		return mAdParams;
	}
	
	public void setAdParams(VastAdConfig adParams) {
		mAdParams = adParams;
	}
	
	/**
	 * Returns null when no end card is set or it has no media URL, so callers that dereference the
	 * result need an end card with media.
	 */
	public VastAdMedia getEndCard() {
		if (mEndCard != null && mEndCard.hasMediaUrl()) {
			return mEndCard;
		} else {
			return null;
		}
	}
	
	
	/**
	 * The first companion is stored as is. A later one with a media URL replaces it and takes over
	 * its impression and click URLs. A later one without media only adds its URLs to the stored
	 * one. For example, a tracking-only companion followed by an image companion leaves the image
	 * companion holding both sets of trackers.
	 */
	public void setEndCard(@NonNull VastAdMedia companion) {
		if (mEndCard == null) {
			mEndCard = companion;
		} else {
			if (companion.hasMediaUrl()) {
				companion.addImpressionUrls(mEndCard.impressionUrls);
				companion.addClickUrls(mEndCard.clickUrls);
				mEndCard = companion;
			} else {
				mEndCard.addImpressionUrls(companion.impressionUrls);
				mEndCard.addClickUrls(companion.clickUrls);
			}
		}
	}
	
	public String getDownloadedVideoLocalUri() {
		return mVideoLocalUri;
	}
	
	public String getCloseIconLocalPath() {
		return mCloseIconLocalPath;
	}
	
	public boolean isSkipable() {
		return mIsSkipable;
	}
	
	protected void setSkipable(boolean skipable) {
		mIsSkipable = skipable;
	}
	
	public long getSkipableOffset() {
		return mSkipableOffset;
	}
	
	protected void setSkipableOffset(long skipableOffset) {
		mSkipableOffset = skipableOffset;
	}
	
	public String getVideoWebUrl() {
		return mVideoWebUrl;
	}
	
	public void setVideoWebUrl(String url) {
		mVideoWebUrl = url;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	protected void setTitle(String title) {
		mTitle = title;
	}
	
	public String getSystem() {
		return mSystem;
	}
	
	protected void setSystem(String system) {
		mSystem = system;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	protected void setDescription(String description) {
		mDescription = description;
	}
	
	public String getAdvertiserName() {
		return mAdvertiserName;
	}
	
	protected void setAdvertiserName(String advertiserName) {
		mAdvertiserName = advertiserName;
	}
	
	public long getDuration() {
		return mDuration;
	}
	
	protected void setDuration(long duration) {
		mDuration = duration;
	}
	
	public long getStartOffset() {
		return mStartOffset;
	}
	
	protected void setStartOffset(long startOffset) {
		mStartOffset = startOffset;
	}
	
	public List<Long> getProgressOffsets() {
		return mProgressOffsets;
	}
	
	protected void addProgressOffsets(List<Long> progressOffsets) {
		mProgressOffsets.addAll(progressOffsets);
	}
	
	
	public String getVideoClickThrough() {
		return mVideoClickThrough;
	}
	
	protected void setVideoClickThrough(String videoClickThrough) {
		mVideoClickThrough = videoClickThrough;
	}
	
	public String getVpaidParams() {
		return mVpaidParams;
	}
	
	protected void setVpaidParams(String vpaidParams) {
		this.mVpaidParams = vpaidParams;
	}
	
	public boolean isVpaidCreative() {
		return mIsVpaidCreative;
	}
	
	protected void setVpaidCreative(boolean isVpaid) {
		this.mIsVpaidCreative = isVpaid;
	}
	
	public VastTrackingEvents getEvents() {
		return this.mEvents;
	}
	
	public void setEvents(VastTrackingEvents events) {
		this.mEvents = events;
	}
	
	public String getVastAdTagUri() {
		return mVastAdTagUri;
	}
	
	/**
	 * Each call counts one wrapper level, even when the same tag is set again.
	 */
	public void setVastAdTagUri(String tag) {
		mVastAdTagUri = tag;
		mWrapperLevel++;
	}
	
	/**
	 * The maximum is 2, so levels 0 to 2 pass and 3 or more exceed it.
	 */
	public boolean isWrapperLimitExceeded() {
		if (mWrapperLevel > mMaxWrapperLevel) {
			return true;
		}
		return false;
	}
	
	@Override
	@WorkerThread
	public boolean prepare(@NonNull Context context) {
		// VPAID and streaming ads need only the icon. For other ads getVideoParams() must be set,
		// and a failed video download logs LINEAR_NOT_FOUND and returns false.
		if (mIsVpaidCreative || getVideoParams().isStreaming != 0) {
			return this.downloadIcon(context);
		} else if (this.downloadVideo(context)) {
			return this.downloadIcon(context);
		} else {
			StatisticsReporter.getInstance().logEvent(
					mEvents.getErrorTrackers(VastError.LINEAR_NOT_FOUND.code));
		}
		return false;
	}
	
	@WorkerThread
	public boolean downloadVideo(Context context) {
		final String url = mVideoWebUrl;
		FileCache.ensureDir(context);
		
		// The file gets a random 10-letter lowercase name with .mp4 in the cache directory, so
		// separate downloads use separate files.
		String path = FileCache.dirPath + RandomStrings.randomLowercase(10) + ".mp4";
		mVideoLocalUri = FileDownloader.downloadFile(url, path) ? path : null;
		if (mVideoLocalUri != null) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean downloadIcon(@NonNull Context context) {
		final String path = getAdParams().closeIconUrl;
		if (path != null && !path.isEmpty()) {
			// The icon uses the fixed name cic in the app files directory. Any earlier file there
			// is deleted first, so only the latest icon remains.
			final String localPathIcon = context.getFilesDir() + "/cic";
			new File(localPathIcon).delete();
			if (FileDownloader.downloadFile(getAdParams().closeIconUrl, localPathIcon)) {
				mCloseIconLocalPath = localPathIcon;
				return true;
			} else {
				StatisticsReporter.getInstance().logEvent(
						mEvents.getErrorTrackers(VastError.VAST_UNDEFINED_ERROR.code));
				return false;
			}
		} else {
			// A missing or empty icon URL counts as success.
			return true;
		}
	}
}
