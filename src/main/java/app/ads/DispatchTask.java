package app.ads;

import android.util.Log;

import app.cache.Log2;

import audio.AudioEventListener;

import com.appbrain.offerwall.OfferConfig;

import decoder.DecoderStats;

import player.PlayerException;
import player.PlayerInternals;
import player.QueuedMessage;

import playerutil.NetworkObserver;
import playerutil.PlayerLog;
import playerutil.PlayerUtil;

import video.VideoEventListener;

/**
 * One runnable for several jobs: type selects how obj1 and obj2 are cast, and any type above 3
 * runs the decoder-stats case.
 */
public final class DispatchTask implements Runnable {
	public final int type;
	public final Object obj1;
	public final Object obj2;

	public DispatchTask(Object obj1, int type, Object obj2) {
		this.type = type;
		this.obj1 = obj1;
		this.obj2 = obj2;
	}

	@Override
	public final void run() {
		int i = type;
		Object obj = obj1;
		Object obj2 = this.obj2;
		switch (i) {
		case 0:
			AdController adController = (AdController) obj;
			AdId adId = (AdId) obj2;
			OfferConfig.Builder offerConfigBuilder = adController.config;
			// A non-banner id is logged and replaced by null, so adInfo only ever holds a banner
			// id or null.
			if (adId != null) {
				boolean isBanner = adId.isBanner;
				if (!isBanner) {
					String str = "Ad id '" + adId + "' is not a banner id. Using no ad id instead.";
					Log2.logVerbose(str);
					Log.println(Log.ERROR, "AppBrain", str);
					adId = null;
				}
			}
			offerConfigBuilder.adInfo = adId;
			break;
		case 1:
			QueuedMessage adapterMessage = (QueuedMessage) obj2;
			try {
				PlayerInternals.deliverMessage(adapterMessage);
				break;
			} catch (PlayerException exoPlaybackException) {
				// A delivery failure is wrapped unchecked because run cannot throw checked
				// exceptions.
				PlayerLog.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", exoPlaybackException);
				throw new RuntimeException(exoPlaybackException);
			}
		case 2:
			AudioEventListener.Dispatcher EnchanceControllerManager = (AudioEventListener.Dispatcher) obj;
			Exception exceptionObj = (Exception) obj2;
			int i2 = PlayerUtil.sdkInt;
			EnchanceControllerManager.listener.onAudioError(exceptionObj);
			break;
		case 3:
			NetworkObserver observer = (NetworkObserver) obj;
			((NetworkObserver.Listener) obj2).onNetworkTypeChanged(observer.getNetworkType());
			break;
		default:
			VideoEventListener.Dispatcher videoDispatcher = (VideoEventListener.Dispatcher) obj;
			DecoderStats decoderStats = (DecoderStats) obj2;
			// The lock is taken only so that the latest values are seen.
			synchronized (decoderStats) {
			}
			VideoEventListener videoListener = videoDispatcher.listener;
			int i3 = PlayerUtil.sdkInt;
			videoListener.onDecoderStats(decoderStats);
			break;
		}
	}
}
