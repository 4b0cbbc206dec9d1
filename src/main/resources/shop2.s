# shop2.s
say 心法师：以心法换取灵药与秘宝。
menu 7 1
