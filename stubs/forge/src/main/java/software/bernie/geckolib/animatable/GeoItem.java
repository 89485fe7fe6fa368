// Stand-in for geckolib 4's GeoItem.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.SingletonGeoAnimatable;

public interface GeoItem extends SingletonGeoAnimatable {}
