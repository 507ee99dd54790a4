// Stand-in for the maker's base library (not served): marker interface for the SDK's public types.
package com.base;

public interface IPublic {
}
