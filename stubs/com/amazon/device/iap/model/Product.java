// Stand-in for Amazon In-App Purchasing (not rebuilt here): an item of the store's catalogue.
package com.amazon.device.iap.model;

public final class Product {
}
