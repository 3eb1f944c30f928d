// Stand-in for the Tapsell ad SDK's banner sizes: only the one size the app asks for.
package ir.tapsell.sdk.bannerads;

public enum TapsellBannerType {
    BANNER_320x50
}
