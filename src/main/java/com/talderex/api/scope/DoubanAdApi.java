/*
 * Wraps two ad endpoints of the shared Api. requestDoubanAds fetches the ad list with GET, and
 * reportAdStat posts one event. Both send the stored height and width plus the optional client
 * name, and both parse the JSON reply with the Api's Gson. Call setHeigthWidth first, because
 * until then both sizes are sent as "0".
 */
package com.talderex.api.scope;

import com.talderex.api.Api;
import com.talderex.api.ApiError;
import com.talderex.api.http.RequestParams;
import com.talderex.model.ad.AdStatResponse;
import com.talderex.model.ad.DoubanAds;

import java.io.IOException;

public class DoubanAdApi {

    private static String TAG = DoubanAdApi.class.getName();

    private Api mApi;

    private String mClient;

    private int mHeigth;
    private int mWidth;

    public DoubanAdApi(Api api) {
        mApi = api;
    }

    public DoubanAdApi(Api api, String client){
        mApi = api;
        mClient = client;
    }

    public void setClient(String client){
        this.mClient = client;
    }

    public String getClient(){
        return mClient;
    }

    /**
     * The client parameter is added only when a client has been set; with a null client it is left
     * out.
     */
    public void addClient(RequestParams p) {
        if(mClient != null) {
            p.put("client", mClient);
        }
    }

	public void setHeigthWidth(int heigth, int width) {
		mHeigth = heigth;
		mWidth = width;
	}

	/**
	 * Network and server failures are not caught here; they reach the caller as IOException or
	 * ApiError.
	 */
	public DoubanAds requestDoubanAds() throws IOException, ApiError {
		String url = mApi.url("/v2/app_ads/ads", false);
		RequestParams p = new RequestParams();
		p.put("height", String.valueOf(mHeigth));
		p.put("width", String.valueOf(mWidth));
		addClient(p);
		String result = mApi.get(url, p);
		return mApi.getGson().fromJson(result, DoubanAds.class);
	}
	
	/**
	 * The event name goes in the "r" parameter, alongside the same size and client values that the
	 * ad request sends.
	 */
	public AdStatResponse reportAdStat(String ad_event) throws IOException, ApiError {
		String url = mApi.url("/v2/app_ads/ads_stat", false);
		RequestParams p = new RequestParams();
		p.put("height", String.valueOf(mHeigth));
		p.put("width", String.valueOf(mWidth));
		p.put("r", ad_event);
		addClient(p);
		String result = mApi.post(url, p, true);
		return mApi.getGson().fromJson(result, AdStatResponse.class);
	}


}
