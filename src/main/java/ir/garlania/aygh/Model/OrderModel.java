/*
 * Holds the order being built across checkout steps: address, discount, post method, payment
 * choice, prices, score, wallet use and debt. Steps write their choice through setters, and every
 * setter for a section replaces that section with a new nested object. The wallet must be created
 * with setWalletBalance before setWalletUsed or emptyWallet have any effect.
 */
package ir.garlania.aygh.Model;

public class OrderModel {
    private AddressModel address;
    private Discount discount;
    private Post post;
    /**
     * Prices and score are display strings; the amounts that feed the arithmetic live in Discount,
     * Post, Wallet and debtAmount as longs.
     */
    private String
            paymentId,
            priceFinal,
            priceTotal,
            score,
            paymentMethod;
    private Wallet wallet;
    /**
     * Boxed, so it stays null until setDebtAmount is called.
     */
    private Long debtAmount;

    /**
     * Clears only the amount used and keeps the balance; without a wallet it does nothing.
     */
    public void emptyWallet() {
        if (wallet != null)
            wallet.setAmountUsed(0L);
    }

    public void setDebtAmount(Long toPay) {
        this.debtAmount = toPay;
    }

    /**
     * Replaces any earlier wallet, so a previously set amount used goes back to 0.
     */
    public void setWalletBalance(long amount) {
        this.wallet = new Wallet(amount);
    }

    /**
     * Silently ignored until setWalletBalance has created a wallet.
     */
    public void setWalletUsed(long amount) {
        if (this.wallet != null) wallet.setAmountUsed(amount);
    }

    /**
     * A later call overwrites the earlier code and price.
     */
    public void setDiscount(String code, long price) {
        this.discount = new Discount(code, price);
    }

    /**
     * The int price is widened to long, and values such as -1 for payment on delivery are kept as
     * they are.
     */
    public void setPost(String name, int price) {
        this.post = new Post(name, price);
    }

    /**
     * The code argument is the postal code, as FragmentShoppingAddress passes getPostalCode here;
     * a new AddressModel replaces any earlier address.
     */
    public void setAddress(String province, String city, String address, String code, String tel, String phone) {
        this.address = new AddressModel(province, city, address, code, tel, phone);
    }

    /**
     * Sets discount to null, so callers of getDiscount must handle null afterwards.
     */
    public void emptyDiscountCode() {
        this.discount = null;
    }

    /**
     * Clears the id and the name together so the payment choice is never half set.
     */
    public void emptyPayment() {
        this.paymentId = null;
        this.paymentMethod = null;
    }

    public AddressModel getAddress() {
        return address;
    }

    public Long getDebtAmount() {
        return debtAmount;
    }

    public Discount getDiscount() {
        return discount;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public Post getPost() {
        return post;
    }

    public String getPriceFinal() {
        return priceFinal;
    }

    public String getPriceTotal() {
        return priceTotal;
    }

    public String getScore() {
        return score;
    }

    public Wallet getWallet() {
        return wallet;
    }

    /**
     * The id and the display name are always set together, and emptyPayment clears them together.
     */
    public void setPayment(String methodId, String methodName) {
        this.paymentId = methodId;
        this.paymentMethod = methodName;
    }

    public void setPriceFinal(String priceFinal) {
        this.priceFinal = priceFinal;
    }

    public void setPriceTotal(String priceTotal) {
        this.priceTotal = priceTotal;
    }

    public void setScore(String score) {
        this.score = score;
    }

    //region models
    public static class Discount {
        /**
         * Both fields are final, so changing the discount means calling setDiscount again.
         */
        private final String code;
        private final long price;

        public Discount(String code, long price) {
            this.code = code;
            this.price = price;
        }

        public String getCode() {
            return code;
        }

        public long getPrice() {
            return price;
        }
    }

    public static class Post {
        /**
         * Holds the post method's name and price, both final after construction.
         */
        private final String postMethod;
        private final long price;

        public Post(String postMethod, long price) {
            this.postMethod = postMethod;
            this.price = price;
        }

        public String getPostMethod() {
            return postMethod;
        }

        public long getPrice() {
            return price;
        }
    }

    /**
     * The balance is fixed when the wallet is made; only amountUsed changes, starting at 0.
     */
    public static class Wallet {
        private final long walletBalance;
        private long amountUsed;

        public Wallet(long walletBalance) {
            this.walletBalance = walletBalance;
        }

        public long getAmountUsed() {
            return amountUsed;
        }

        public long getWalletBalance() {
            return walletBalance;
        }

        public void setAmountUsed(long amountUsed) {
            this.amountUsed = amountUsed;
        }
    }
//endregion
}
