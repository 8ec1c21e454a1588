/*
 * Answers an asynchronous searchDirectory call by writing a Thrift response to the nonblocking
 * server's frame buffer. Results and CloudExceptions are packed into a searchDirectory_result and
 * sent as replies. Other exceptions are converted into a TApplicationException and sent as
 * exception messages. Each instance is bound to one request's frame buffer and sequence id.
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

class SearchDirectoryCallback implements AsyncMethodCallback<ResMsg> {
    private final DirAPIService.AsyncProcessor.searchDirectory outer;
    private final AsyncProcessFunction fcall;
    private final AbstractNonblockingServer.AsyncFrameBuffer fb;
    /**
     * Written back with the response so the client can tie it to the original search call.
     */
    private final int seqid;

    SearchDirectoryCallback(DirAPIService.AsyncProcessor.searchDirectory processor, AsyncProcessFunction fcall, AbstractNonblockingServer.AsyncFrameBuffer fb, int seqid) {
        this.outer = processor;
        this.fcall = fcall;
        this.fb = fb;
        this.seqid = seqid;
    }

    public void onComplete(ResMsg o) {
        DirAPIService.searchDirectory_result result = new DirAPIService.searchDirectory_result();
        result.success = o;
        try {
            // The search result becomes the success field of a reply message.
            this.fcall.sendResponse(this.fb, result, (byte) 2, this.seqid);
        } catch (Exception ex) {
            Log.e("DirAPIService", "Exception writing to internal frame buffer", ex);
            // A broken write is logged and the frame buffer closed, so no exception escapes the
            // callback.
            this.fb.close();
        }

    }

    public void onError(Exception e) {
        // message type 2 is a reply, 3 an exception; 6 is an internal error
        byte msgType = 2;
        DirAPIService.searchDirectory_result result = new DirAPIService.searchDirectory_result();
        Object msg;
        if (e instanceof CloudException) {
            // CloudException is sent as a regular reply with only its ex field set, letting the
            // client raise it as a typed error.
            result.ex = (CloudException)e;
            result.setExIsSet(true);
            msg = result;
        } else {
            msgType = 3;
            // Other exceptions are reduced to an internal error holding just their message.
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
