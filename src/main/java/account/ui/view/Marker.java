package account.ui.view;

/**
 * 功能标记接口
 */
public interface Marker {
}
