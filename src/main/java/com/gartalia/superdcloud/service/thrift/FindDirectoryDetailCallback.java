/*
 * Delivers the outcome of an asynchronous findDirectoryDetail call as a Thrift response on the
 * server's frame buffer. A ResMsg fills the success field and a CloudException fills the ex field
 * of a findDirectoryDetail_result, and both are sent as replies. Any other exception is answered
 * with an internal-error TApplicationException.
 */
package com.gartalia.superdcloud.service.thrift;

import android.util.Log;

import com.gartalia.superdcloud.entity.thrift.CloudException;
import com.gartalia.superdcloud.entity.thrift.ResMsg;

import org.apache.thrift.AsyncProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.server.AbstractNonblockingServer;

class FindDirectoryDetailCallback implements AsyncMethodCallback<ResMsg> {
    private final DirAPIService.AsyncProcessor.findDirectoryDetail outer;
    private final AsyncProcessFunction fcall;
    private final AbstractNonblockingServer.AsyncFrameBuffer fb;
    /**
     * Kept so the response carries the same sequence id as the incoming call.
     */
    private final int seqid;

    FindDirectoryDetailCallback(DirAPIService.AsyncProcessor.findDirectoryDetail processor, AsyncProcessFunction fcall, AbstractNonblockingServer.AsyncFrameBuffer fb, int seqid) {
        this.outer = processor;
        this.fcall = fcall;
        this.fb = fb;
        this.seqid = seqid;
    }

    public void onComplete(ResMsg o) {
        DirAPIService.findDirectoryDetail_result result = new DirAPIService.findDirectoryDetail_result();
        result.success = o;
        try {
            // A successful lookup is wrapped in the result struct and written as a reply.
            this.fcall.sendResponse(this.fb, result, (byte) 2, this.seqid);
        } catch (Exception ex) {
            Log.e("DirAPIService", "Exception writing to internal frame buffer", ex);
            // The write error is not propagated; closing the frame buffer ends the connection
            // instead.
            this.fb.close();
        }

    }

    public void onError(Exception e) {
        // message type 2 is a reply, 3 an exception; 6 is an internal error
        byte msgType = 2;
        DirAPIService.findDirectoryDetail_result result = new DirAPIService.findDirectoryDetail_result();
        Object msg;
        if (e instanceof CloudException) {
            // Declared errors stay typed: the CloudException goes into the result struct's ex
            // field, and the message type stays reply.
            result.ex = (CloudException)e;
            result.setExIsSet(true);
            msg = result;
        } else {
            msgType = 3;
            // For any other exception type, only the message text reaches the client.
            msg = new TApplicationException(6, e.getMessage());
        }

        try {
            this.fcall.sendResponse(this.fb, (TBase) msg, msgType, this.seqid);
        } catch (Exception ex) {
            Log.e("DirAPIService", "Exception writing to internal frame buffer", ex);
            this.fb.close();
        }

    }
}
