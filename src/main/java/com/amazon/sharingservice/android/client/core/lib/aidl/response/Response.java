package com.amazon.sharingservice.android.client.core.lib.aidl.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.amazon.sharingservice.android.client.core.lib.config.SharingServiceHttpStatus;
import com.amazon.sharingservice.android.client.core.lib.model.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Response parcelable class is the base class for all the other response classes.
 */
public class Response implements Parcelable {

    /**
     * This constructor is used by Parcelable creator
     * 
     * @param in - a Parcel used for storing the properties of this class
     */
	public Response(final Parcel in) {
		// A null parcel leaves the Java defaults: false, a null error code and a null message.
		// These differ from the defaults set by the no-arg constructor.
		if (in != null) {
			mIsSucceeded = in.readByte() == 1;
			// valueOf needs an exact constant name, so the string written by writeToParcel must be
			// such a name.
			mErrorCode = ErrorCode.valueOf(in.readString());
			mErrorMessage = in.readString();
        }
	}

	/**
	 * Default constructor for the Response class, this is required by Parcelable inheritance
	 */
	public Response() {
		mIsSucceeded = false;
		mErrorCode = ErrorCode.UNKNOWN;
		mErrorMessage = "no error message";
	}
		
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable creator for the Response class
	 */
	public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
        @Override
		public Response createFromParcel(final Parcel in) {
        	return new Response(in);
        }

        @Override
		public Response[] newArray(final int size) {
            return new Response[size];
        }
    };

    public boolean isSucceeded() {
		return mIsSucceeded;
	}

	public ErrorCode getErrorCode() {
		return mErrorCode;
	}
	
	public String getErrorMessage() {
		return mErrorMessage;
	}
	
	public void setFailed(final ErrorCode aErrorCode, final String aErrorMessage) {
		mIsSucceeded = false;
		mErrorCode = aErrorCode;
		mErrorMessage = aErrorMessage;
	}

	public void setSucceeded() {
		mIsSucceeded = true;
	}

    /**
     * A shared method among all responses from Sharing Service. It takes in the response status code
     * and the response content, if it succeeds. 
     */
	public void setStatusFromJSONResponse(final int statusCode, final JSONObject content) {
		// Any 2xx status counts as success and leaves the error code unchanged.
		if ((statusCode >= 200) && (statusCode < 300)) {
			mIsSucceeded = true;
		} else {
			mIsSucceeded = false;
            // Only 400 and 500 set an error code. 401 only logs, and other failure statuses keep
            // the previous code.
            switch (statusCode) {
                case SharingServiceHttpStatus.UNAUTHORIZED:
                    Log.e(TAG, "unauthorized request");
                    break;
                case SharingServiceHttpStatus.FAILURE:
                    mErrorCode = ErrorCode.INTERNAL_SERVER_EXCEPTION;
                    Log.e(TAG, "internal server exception");
                    break;
                case SharingServiceHttpStatus.BAD_REQUEST:
                    mErrorCode = ErrorCode.BAD_REQUEST;
                    Log.e(TAG, "bad request");
                    break;
                default:
                    break;
            }		
		}

		// Content is given only on success, so a failure without content keeps the code set above.
		if (content == null) {
			return;
		}

		try {
			// A known errorCode in the body replaces any code set above, even on success. A
			// missing key throws JSONException and leaves the code unchanged.
			final String errorCodeStr = content.getString(KEY_ERROR_CODE);
			if (ErrorCode.fromString(errorCodeStr) != ErrorCode.UNKNOWN) {
				mErrorCode = ErrorCode.fromString(errorCodeStr);
			}
		} catch (final JSONException e) {
			Log.d(TAG, "empty error code is expected in most cases");
		}
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		// Fields go out in this order: success byte, error code, message. Response(Parcel) reads
		// them in that order, and every subclass writes its own fields after them.
		out.writeByte((byte) (mIsSucceeded ? 1 : 0));
		out.writeString(mErrorCode.toString());
		out.writeString(mErrorMessage);
	}

	protected boolean mIsSucceeded;
	protected ErrorCode mErrorCode;
	protected String mErrorMessage;

    private static final String TAG = Response.class.getSimpleName();
    private static final String KEY_ERROR_CODE = "errorCode";
}
