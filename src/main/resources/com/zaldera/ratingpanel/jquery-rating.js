/*
 * Star rating for RatingPanel: rating() shines as many stars as the hidden
 * field holds and lights the stars up to the one under the mouse;
 * rating('reset', n) stores n in the hidden field and shines n stars.
 */
(function ($) {
    $.fn.rating = function (method, count) {
        return this.each(function () {
            var container = $(this);
            var stars = container.find('.rating-star');
            var field = function () {
                return container.find('.rating-value');
            };
            var shine = function (n) {
                stars.each(function (i) {
                    $(this).toggleClass('on', i < n);
                });
            };
            var showValue = function () {
                shine(parseInt(field().val(), 10) || 0);
            };

            if (method === 'reset') {
                field().val(count);
                shine(count);
                return;
            }
            stars.each(function (i) {
                $(this).hover(function () {
                    shine(i + 1);
                }, showValue);
            });
            container.mouseleave(showValue);
            showValue();
        });
    };
})(jQuery);
