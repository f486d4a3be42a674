// Stand-in for Belbelix's HttpClient, the client a GetAdCall would send its request with; there is no ad
// server here to send it to.
package com.belbelix.sdk.network.http;

public class HttpClient {
}
