/*
 * Runs one ad request on a new background thread, parses the response with codecs found from the
 * given creative classes, prepares the creative, and posts the result or the error to the main
 * thread. inProgress lets only the first fetch on an instance run, and nothing resets it, so each
 * fetcher serves one request; AdRequester makes a new one for every load. AdRequester.cancel sets
 * cancelled and clears handler, which stops both queued and later callbacks.
 */
package com.cysalor.internal.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.cysalor.internal.parse.Codec;
import com.cysalor.internal.parse.EmptyParseResult;
import com.cysalor.internal.parse.ParseResult;
import com.cysalor.internal.parse.Parser;
import com.cysalor.internal.parse.ParserChain;
import com.cysalor.internal.exceptions.ClientRequestException;
import com.cysalor.internal.exceptions.ServerRequestException;
import com.cysalor.internal.http.HttpClient;
import com.cysalor.internal.http.HttpResponse;
import com.cysalor.internal.validation.StatusCodeChecker;
import com.cysalor.internal.validation.TransportHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fetching creative from {@link AdRequestSpec}, use specified {@link Codec} classes from array
 */

public final class AdFetcher {

    @NonNull private final AtomicBoolean inProgress = new AtomicBoolean(false);
    @NonNull final Handler handler;
    @NonNull private final Context context;
    @NonNull final AtomicBoolean cancelled = new AtomicBoolean(false);
    private Parser parser;
    private final TransportHolder httpClient;

    AdFetcher(@NonNull Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        httpClient = new TransportHolder(new HttpClient());
    }

    /** fetch ad from specified adRequest */
    @AnyThread
    public final void fetch(final AdRequestSpec adRequest, final Class<? extends Creative>[] creativeClasses, @NonNull final LoadCallback loadCallback) {
        // if request already in progress skip cause of not synchronize call
        if (!inProgress.compareAndSet(false, true)) {
            System.out.println("request already in progress");
            return;
        }
        class LoadTask implements Runnable {
            @Override
            public void run() {
                try {
                    executeAdFetch(adRequest, creativeClasses, httpClient, context, loadCallback);
                } catch (Exception e) {
                    // An error after cancel is dropped, so the callback hears nothing about that
                    // fetch.
                    if (!cancelled.get()) {
                        handler.post(() -> loadCallback.onError(e));
                    }
                }
            }
        }
        new Thread(new LoadTask()).start();
    }

    private void executeAdFetch(AdRequestSpec adRequest, Class<? extends Creative>[] creativeClasses, TransportHolder httpClient, Context context, LoadCallback loadCallback) throws Exception {
        final HttpResponse response = httpClient.transport.execute(adRequest);
        // A failing status throws before any parsing, and LoadTask turns that into onError.
        StatusCodeChecker.checkStatus(response.statusCode);
        byte[] body = response.body;
        parser = new ParserChain(createParsers(creativeClasses));
        ParseResult result = parser.parse(body);
        // A null result means no codec recognised the body and becomes a "No fill" error. An
        // EmptyParseResult ends the fetch with neither onLoaded nor onError called.
        if (result == null) {
            throw new ServerRequestException("No fill");
        }
        if (result instanceof EmptyParseResult) {
            return;
        }
        final Creative creative = (Creative) result;
        // prepare runs on this background thread, matching its WorkerThread annotation.
        boolean successful = creative.prepare(context);
        if (!successful) {
            throw new ClientRequestException("Creative prepare failed");
        }
        // This flag covers a cancel made while the request or prepare was running; callbacks
        // already posted are removed from the handler by cancel.
        if (!cancelled.get()) {
            handler.post(() -> loadCallback.onLoaded(creative));
        }
    }

    private static Codec[] createParsers(Class<? extends Creative>[] creativeClasses) {
        List<Codec> codecs = new ArrayList<>();
        for (Class<? extends Creative> creativeClass : creativeClasses) {
            // A creative class with no detectable codec is skipped. So is a codec that cannot be
            // built through its no-argument constructor. The chain can therefore hold fewer codecs
            // than classes, or none at all.
            Class<? extends Codec> parserClass = Creative.findCreativeParserClass(creativeClass);
            if (parserClass == null) {
                continue;
            }
            try {
                codecs.add(parserClass.newInstance());
            } catch (Exception ignored) {
            }
        }
        Codec[] codecArray = new Codec[codecs.size()];
        for (int i = 0, size = codecs.size(); i < size; i++) {
            codecArray[i] = codecs.get(i);
        }
        return codecArray;
    }
}
