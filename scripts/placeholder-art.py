#!/usr/bin/env python3
# Writes the stand-in art for the app's missing images as XML shape drawables in src/main/res/drawable:
# each is one solid shape in its own colour. The code only shows these (ImageView, Glide, menu, tab and
# notification icons), so no image file is needed. Run from anywhere; it overwrites what it wrote before.
import colorsys
import os

DRAWABLE = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res', 'drawable')

# name: (shape, colour, width dp, height dp); "rounded" is a rectangle with round corners
ART = {
    # the favourite toggle of the feeds: off grey, on pink; the preview's toolbar one, light on the dark bar
    'button_action_fav_off': ('oval', '#FF90A4AE', 24, 24),
    'button_action_fav_on': ('oval', '#FFE91E63', 24, 24),
    'button_fav_menu_off': ('oval', '#FFCFD8DC', 24, 24),
    'button_fav_menu_on': ('oval', '#FFFF4081', 24, 24),
    # the buttons of the previews, the stickers and My gallery, and the dialogs' close button
    'button_save': ('oval', '#FF43A047', 24, 24),
    'button_share': ('oval', '#FF1E88E5', 24, 24),
    'button_set': ('rounded', '#FF8E24AA', 24, 24),
    'button_edit': ('rounded', '#FFFFEB3B', 24, 24),
    'button_delete': ('rounded', '#FFE53935', 24, 24),
    'button_close': ('oval', '#FF455A64', 24, 24),
    # the share sheet's apps
    'share_facebook': ('oval', '#FF3B5998', 32, 32),
    'share_instagram': ('oval', '#FFC13584', 32, 32),
    'share_whatsapp': ('oval', '#FF25D366', 32, 32),
    'share_google': ('oval', '#FFDB4437', 32, 32),
    'share_twitter': ('oval', '#FF1DA1F2', 32, 32),
    'share_messenger': ('oval', '#FFA033FF', 32, 32),
    # one colour a kind: the tabs and the notifications (values/drawables.xml gives them to the float cards)
    'ic_tab_wall': ('rectangle', '#FF1565C0', 18, 24),
    'ic_tab_quote': ('rounded', '#FFFFB300', 24, 24),
    'ic_tab_gif': ('oval', '#FF2E7D32', 24, 24),
    'ic_tab_meme': ('rectangle', '#FF6A1B9A', 24, 18),
    # the About list
    'ic_other_home': ('rounded', '#FF00897B', 24, 24),
    'ic_other_notifi': ('oval', '#FFF4511E', 24, 24),
    'ic_contact': ('rounded', '#FF3949AB', 24, 24),
    'ic_policy': ('rectangle', '#FF6D4C41', 20, 24),
    'ic_other_version': ('oval', '#FF00ACC1', 24, 24),
    'ic_other_copyr': ('rectangle', '#FF546E7A', 24, 24),
    # the splash's logo, the banner's background and My gallery's gif badge
    'splash_logo': ('oval', '#FFFF4081', 120, 120),
    'ad_banner_back': ('rectangle', '#FFCFD8DC', 320, 50),
    'badge_gif': ('rounded', '#FF7E57C2', 24, 24),
}

STICKERS = 631


def sticker(index):
    """The index-th sticker: shapes and colours step so that no two stickers look alike."""
    hue = (index * 0.381966) % 1.0
    saturation = (0.85, 0.6, 0.95)[index % 3]
    value = (0.95, 0.75, 0.55)[(index // 3) % 3]
    red, green, blue = colorsys.hsv_to_rgb(hue, saturation, value)
    colour = '#FF%02X%02X%02X' % (round(red * 255), round(green * 255), round(blue * 255))
    return (('oval', 'rectangle', 'rounded')[(index // 9) % 3], colour, 128, 128)


def write(name, art):
    shape, colour, width, height = art
    corners = '    <corners android:radius="%ddp" />\n' % (min(width, height) // 4) if shape == 'rounded' else ''
    with open(os.path.join(DRAWABLE, name + '.xml'), 'w') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n'
                  '<!-- stand-in art (scripts/placeholder-art.py) -->\n'
                  '<shape xmlns:android="http://schemas.android.com/apk/res/android"\n'
                  '    android:shape="%s">\n'
                  '    <solid android:color="%s" />\n%s'
                  '    <size android:width="%ddp" android:height="%ddp" />\n'
                  '</shape>\n' % ('oval' if shape == 'oval' else 'rectangle', colour, corners, width, height))


for name, art in ART.items():
    write(name, art)
seen = set()
for index in range(STICKERS):
    art = sticker(index)
    assert (art[0], art[1]) not in seen, index
    seen.add((art[0], art[1]))
    write('sticker_%d' % (index + 1), art)
