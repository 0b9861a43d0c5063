/*
 * Shared constants for a key string, hour and day counts, and search-history count, size and time
 * limits.
 */
package io.znz.hospital.db.cache;

public interface CacheConfig {
    /**
     * 购物车cache
     */
    String SHOPPING_CAR_CACHE_KEY = "shopping_car_cache_key";

    int TIME_DAY = 60 * 60 * 24;
    int TIME_HOUR = 60 * 60;

    /**
     * 搜索历史最大存储数量
     */
    int MAX_COUNT = Integer.MAX_VALUE;
    /**
     * 搜索历史最大存储大小
     */
    int MAX_SIZE = 50 * 1024 * 1024;

    /**
     * 360 days, so 86400 times 360, which is 31,104,000.
     */
    int SEARCH_CACHE_TIME = TIME_DAY * 360;
}
