package com.renberen.aiostatussaver.api;

/**
 * Gson model for the reply of DownloadService.callTwitter; nothing reads a member of it yet.
 */
public class TwitterResponse {
}
