// The framework's Intent, declared for the aidl tool (IPlugin returns one).
package android.content;

parcelable Intent;
