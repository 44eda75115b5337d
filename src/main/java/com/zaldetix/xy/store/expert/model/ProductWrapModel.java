/*
 * Wraps a product for a list whose items form a doubly linked chain through previous and next,
 * with a per-item shop, address, weight, cost and selection state. isSameShop compares a node's
 * shop with the previous node's shop by shop id, so a list can tell where a new shop group begins.
 * writeToParcel cuts each back-link while it writes a neighbour, so the chain does not recurse
 * forever, and then restores it. Equality and hash use only the wrapped product's id.
 */
package com.zaldetix.xy.store.expert.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 给产品包装一层
 */

public class ProductWrapModel implements Parcelable {

    /**
     * Shop details attached to a wrapped product. Equality is by shopId only, and isSameShop
     * relies on that.
     */
    public static class ProductShopModel implements Parcelable {
        public int shopId;
        public String shopName;
        public String address;
        public String contact;
        public String phone;
        public double lat;
        public double lng;
        public double distance;
        public int rank;
        public boolean enabled;
        public boolean open;
        public String remark;
        public int status;
        public int deliveryType = 0;

        /**
         * Maps deliveryType 0 to a home-delivery label and 1 to a self-pickup label; any other
         * value returns a label with no text.
         */
        public CharSequence deliveryLabel() {
            String result = "";
            switch (deliveryType) {
                case 0:
                    result = "送货上门";
                    break;
                case 1:
                    result = "上门自提";
                    break;
            }
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ProductShopModel)
                return ((ProductShopModel) obj).shopId == shopId;
            return false;
        }

        public ProductShopModel() {
        }

        /**
         * The two flags come first here, unlike the declaration order, and must stay aligned with
         * writeToParcel below.
         */
        protected ProductShopModel(Parcel in) {
            enabled = in.readByte() != 0;
            open = in.readByte() != 0;
            shopId = in.readInt();
            shopName = in.readString();
            address = in.readString();
            contact = in.readString();
            phone = in.readString();
            lat = in.readDouble();
            lng = in.readDouble();
            distance = in.readDouble();
            rank = in.readInt();
            remark = in.readString();
            status = in.readInt();
            deliveryType = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (enabled ? 1 : 0));
            dest.writeByte((byte) (open ? 1 : 0));
            dest.writeInt(shopId);
            dest.writeString(shopName);
            dest.writeString(address);
            dest.writeString(contact);
            dest.writeString(phone);
            dest.writeDouble(lat);
            dest.writeDouble(lng);
            dest.writeDouble(distance);
            dest.writeInt(rank);
            dest.writeString(remark);
            dest.writeInt(status);
            dest.writeInt(deliveryType);
        }

        public static final Creator<ProductShopModel> CREATOR = new Creator<ProductShopModel>() {
            public ProductShopModel createFromParcel(Parcel in) {
                return new ProductShopModel(in);
            }

            public ProductShopModel[] newArray(int size) {
                return new ProductShopModel[size];
            }
        };
    }

    public ProductWrapModel previous;
    public ProductWrapModel next;

    public ProductModel product;
    public AddressModel address;
    public int status;
    public double weight;
    public double cost;

    public boolean selected;

    public ProductShopModel shop;

    /**
     * Creates product and shop so that equals, hashCode and isSameShop can read them on a fresh
     * wrapper.
     */
    public ProductWrapModel() {
        product = new ProductModel();
        shop = new ProductShopModel();
    }

    protected ProductWrapModel(Parcel in) {
        // Restored neighbours are separate copies. The copy of previous has next set to null
        // because it was written that way, and likewise the copy of next has previous set to null.
        previous = in.readParcelable(ProductWrapModel.class.getClassLoader());
        next = in.readParcelable(ProductWrapModel.class.getClassLoader());
        product = in.readParcelable(ProductModel.class.getClassLoader());
        address = (AddressModel) in.readSerializable();
        status = in.readInt();
        weight = in.readDouble();
        cost = in.readDouble();
        selected = in.readByte() != 0;
        shop = in.readParcelable(ProductShopModel.class.getClassLoader());
    }

    /**
     * Returns false for the first node in a chain, or when the previous node has no shop.
     */
    public boolean isSameShop() {
        return previous != null && previous.shop != null && previous.shop.equals(shop);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ProductWrapModel)
            return ((ProductWrapModel) obj).product.productId == product.productId;
        return false;
    }

    @Override
    public int hashCode() {
        return product.productId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: for chain A-B-C, writing B first sets A.next to null so that writing A does not
        // come back to B. It then writes A, which in turn writes any nodes before it, and puts B
        // back as A.next. The same is done with C.previous.
        ProductWrapModel back = previous != null ? previous.next : null;
        if (previous != null) previous.next = null;
        dest.writeParcelable(previous, flags);
        if (previous != null) previous.next = back;
        back = next != null ? next.previous : null;
        if (next != null) next.previous = null;
        dest.writeParcelable(next, flags);
        if (next != null) next.previous = back;
        dest.writeParcelable(product, flags);
        // The address goes through Java serialization because AddressModel implements Serializable
        // only.
        dest.writeSerializable(address);
        dest.writeInt(status);
        dest.writeDouble(weight);
        dest.writeDouble(cost);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeParcelable(shop, flags);
    }

    public static final Creator<ProductWrapModel> CREATOR = new Creator<ProductWrapModel>() {
        public ProductWrapModel createFromParcel(Parcel in) {
            return new ProductWrapModel(in);
        }

        public ProductWrapModel[] newArray(int size) {
            return new ProductWrapModel[size];
        }
    };
}
