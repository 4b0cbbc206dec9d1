# shop.s
say 杂货商：客官，看看我的货吧。
menu 7 0
