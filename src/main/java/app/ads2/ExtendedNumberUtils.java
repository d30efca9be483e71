package app.ads2;

import ads.Numbers;

//Used by AdLoadTask
public abstract class ExtendedNumberUtils extends Numbers {

}
