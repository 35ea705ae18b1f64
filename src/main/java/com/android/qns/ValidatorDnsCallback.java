package com.android.qns;

import android.net.DnsResolver;

import java.net.InetAddress;
import java.util.List;

/** Logs the answer of the DNS query that makes traffic for a validation check. */
class ValidatorDnsCallback implements DnsResolver.Callback<List<InetAddress>> {
    private final NetworkValidationHelper mHelper;

    ValidatorDnsCallback(NetworkValidationHelper helper) {
        mHelper = helper;
    }

    @Override
    public void onAnswer(List<InetAddress> answer, int rcode) {
        mHelper.validator.log("DNS answer: " + answer + ", rcode: " + rcode);
    }

    @Override
    public void onError(DnsResolver.DnsException error) {
        mHelper.validator.log("DNS error: " + error);
    }
}
