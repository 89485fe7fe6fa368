// Stand-in for geckolib 4's SingletonGeoAnimatable: one animatable object (an item) animating many instances by id.
package software.bernie.geckolib.core.animatable;

public interface SingletonGeoAnimatable extends GeoAnimatable {}
