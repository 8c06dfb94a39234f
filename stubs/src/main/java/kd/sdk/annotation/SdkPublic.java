/* Stand-in for the platform class of the same name: plain and in memory, only what this project calls. */
package kd.sdk.annotation;

public @interface SdkPublic {
}
