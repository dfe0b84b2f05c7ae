// Stand-in for the unserved Baidu location SDK (com.baidu.location): only used as a field type, never built or called.
package com.baidu.location;

public class LocationClient {
}
