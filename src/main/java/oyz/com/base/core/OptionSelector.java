/*
 * Holds a list of options, each an int value with optional data, and tracks the selected and
 * previously selected index. Selecting by value asks the subclass through canSelect whether the
 * change is allowed, and a value that matches no option goes to onOptionRequested instead.
 */
package oyz.com.base.core;

@SuppressWarnings("unused")
public abstract class OptionSelector<T> {
    @SuppressWarnings("unused")
    private OptionSelector<T>.Option<T>[] options;
    private int selectedIndex;
    private int previousIndex;

    public OptionSelector(int[] values, int initial) {
        this(values, null, initial);
    }

    public OptionSelector(int[] values, T[] datas, int initial) {
        // When datas is given, it must be at least as long as values.
        options = new Option[values.length];

        for (int i = 0; i < values.length; i++) {
            options[i] = new Option<>();
            options[i].value = values[i];
            if (datas != null) {
                options[i].data = datas[i];
            }
        }
        // initial must match one of the values, or selectedIndex becomes -1 and getSelectedValue
        // throws. Because selectedIndex already matches initial, the selectByValue call below
        // returns at once without calling canSelect.
        selectedIndex = indexOfValue(initial);
        previousIndex = selectedIndex;
        selectByValue(initial);
    }

    @SuppressWarnings("unused")
    public int getSelectedValue() {
        return options[selectedIndex].value;
    }

    public void selectByValue(int value) {
        selectByValue(value, false);
    }

    public void selectByValue(int value, boolean update) {
        // Passing update as true runs the selection even when the value is already selected.
        if (!update && value == getSelectedValue()) {
            return;
        }
        int index = indexOfValue(value);
        if (index >= 0) {
            if (canSelect(options[index], options[selectedIndex])) {
                previousIndex = selectedIndex;
                selectedIndex = index;
            }
        } else {
            // Receives the currently selected option and the value that had no match.
            onOptionRequested(options[selectedIndex], value);
        }
    }

    public void onOptionRequested(Option<T> requestedOption, int requestedValue) {

    }

    /**
     * 判断某个选项是否能被选择
     */
    public abstract boolean canSelect(Option<T> requestedOption, Option<T> selectedOption);


    public int indexOfValue(int value) {
        // Returns the first match, so duplicate values resolve to the lowest index.
        int index = -1;
        for (int i = 0; i < options.length; i++) {
            if (options[i].value == value) {
                index = i;
                break;
            }
        }
        return index;
    }


    public class Option<T> {
        public int value;
        public T data;
    }
}
