/*
 * Tests AddParkingActivity.State without starting any screen. For renewals, the state is built
 * from an existing card; for new cards, plate, brand and car type are fed in one at a time.
 * validInput keeps the first failing check in validError, and the price options set the total
 * shown for the selected option.
 */
package com.melvodor.client.android.ui.parking.addparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvodor.client.android.networking.data.ParkComposedPriceOptions;
import com.melvodor.client.android.networking.data.ParkPriceOptionsResponse;
import com.melvodor.client.android.networking.data.ParkRespose;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddParkingActivityTest {

    /**
     * A price option with a unit price and a number of periods.
     */
    private static ParkPriceOptionsResponse.ParkPriceOption option(double price, int periods) {
        ParkPriceOptionsResponse.ParkPriceOption option = new ParkPriceOptionsResponse.ParkPriceOption();
        option.price = price;
        option.periods = periods;
        return option;
    }

    /**
     * Runs the checks, then returns the stored error's message, or null when every check passed.
     */
    private static String validError(AddParkingActivity.State state) {
        state.validInput();
        return state.validError == null ? null : state.validError.getMessage();
    }

    @Test
    public void renewingTakesTheCardsCarAndPaysForTheSelectedPeriods() {
        ParkRespose.ParkCard card = new ParkRespose.ParkCard();
        card.car_no = "粤B12345";
        card.brand = "奥迪";
        card.car_type = "2";
        // false with a card means renewal: the card's car is taken over, and car_type "2" shows as
        // "SUV".
        AddParkingActivity.State state = new AddParkingActivity.State(false, card);
        assertEquals("SUV", state.carType);
        // With no price options loaded yet, only the period is missing.
        assertEquals("请选择期限", validError(state));

        ParkPriceOptionsResponse.ParkPriceOption threeMonths = option(28.5, 3);
        state.onGetComposedPriceOptions(new ParkComposedPriceOptions(null, null, Arrays.asList(option(30.0, 1), threeMonths)));
        // The first option is selected on arrival: 30.0 x 1 = "30.00".
        assertEquals("the first option is preselected", "30.00", state.getTotalPriceText());
        state.onSelectPriceOption(threeMonths);
        // 28.5 x 3 = 85.5, shown with two decimals as "85.50".
        assertEquals("unit price times periods", "85.50", state.getTotalPriceText());
        assertEquals(Integer.valueOf(3), state.selectedPeriods());
        assertNull(validError(state));
    }

    @Test
    public void addingChecksPlateBrandTypeAndPeriodInTurn() {
        // true with no card means adding. Each call below fixes the current error, and the next
        // check in order reports its own.
        AddParkingActivity.State state = new AddParkingActivity.State(true, null);
        // "粤B1234" is rejected, while "粤B12345", one character longer, passes the plate check.
        state.onUpdateCarNo("粤B1234");
        assertEquals("请输入有效的车牌号", validError(state));
        state.onUpdateCarNo("粤B12345");
        assertEquals("请选择品牌", validError(state));
        state.onUpdateBrand("宝马");
        assertEquals("请选择车型", validError(state));
        state.onUpdateCarType("轿车");
        assertEquals("请选择期限", validError(state));

        // An empty option list gives no total, and the period is still reported as missing.
        state.onGetComposedPriceOptions(new ParkComposedPriceOptions(null, null, Collections.<ParkPriceOptionsResponse.ParkPriceOption>emptyList()));
        assertNull(state.getTotalPriceText());
        assertEquals("请选择期限", validError(state));
    }
}
